package com.pelsatra.ruicher.config;

import com.ixrelix.core.app.CoreAppManager;

/**
 * Ruicher APP 管理类
 * 
 */
public class RuicherManager extends CoreAppManager {

}
