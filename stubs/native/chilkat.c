/* Stand-in for Chilkat's native library (libchilkat.so), which no registry serves. It is empty:
 * the Java stand-in com.chilkatsoft.CkZip does the work, so System.loadLibrary("chilkat") only
 * needs a library of that name to load. */
