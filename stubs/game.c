/* Stand-in for the game engine's native library (libgame.so): empty, so that
   System.loadLibrary("game") finds a library. The real engine is not rebuilt. */
