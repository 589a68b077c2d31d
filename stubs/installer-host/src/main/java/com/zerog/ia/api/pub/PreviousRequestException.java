// Stand-in for the installer host's PreviousRequestException: the console user asked to go back
// a step (typed "back").
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception {
}
