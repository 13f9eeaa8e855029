// Stand-in for the multitouch extension's controller: with it the Engine passes every pointer on.
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.input.touch.controller.ITouchController;

public class MultiTouchController implements ITouchController {
}
