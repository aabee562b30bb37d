package com.zaldelia.ixtafen.custom.canvas.glide;

/**
 * Declares no members, so subclasses inherit nothing from it.
 */
public abstract class GlideBase {

}
