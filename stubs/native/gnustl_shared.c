/*
 * Stand-in for the shared C++ runtime libgnustl_shared.so, which MPFaceMatch loads before its face
 * engine. The Java code calls nothing in it, so it only has to load.
 */
int gnustl_shared_stand_in;
