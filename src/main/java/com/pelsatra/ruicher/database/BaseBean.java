package com.pelsatra.ruicher.database;

import java.io.Serializable;

/**
 * 模型基类
 * 
 * 
 */
public class BaseBean implements Serializable {

}
