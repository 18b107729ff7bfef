/*
 * Stand-in for the cocos2d-x engine's renderer (org.cocos2dx.lib): handed to the GL view, never
 * driven, since no GL is drawn here.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
