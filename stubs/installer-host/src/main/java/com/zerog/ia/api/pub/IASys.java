// Stand-in for the installer host's IASys: the stream console steps print to.
package com.zerog.ia.api.pub;

import java.io.PrintStream;

public class IASys {

    public static PrintStream out = System.out;
}
