/*
 * Stand-in for libiconv, which ZBar needs on a phone and which HwScanView loads before
 * ZBar is used. The ZBar stand-in in stubs/ needs none, so this holds no code: it only loads.
 */
