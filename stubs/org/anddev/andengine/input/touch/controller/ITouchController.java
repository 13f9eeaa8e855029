// Stand-in for the engine's touch-controller type taken by Engine.setTouchController.
package org.anddev.andengine.input.touch.controller;

public interface ITouchController {
}
