package com.pelsatra.ruicher.account;

import org.robolectric.annotation.GraphicsMode;

/**
 * A18 under NATIVE graphics, the start command's mode: the picked and cropped photo is decoded by
 * BitmapFactory.decodeFile (it reads through java.io.FileDescriptor, opened to it by the JVM options).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAvatarTest extends AvatarTest {
}
