// Stand-in for the multitouch extension's exception (unchecked).
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends RuntimeException {
}
