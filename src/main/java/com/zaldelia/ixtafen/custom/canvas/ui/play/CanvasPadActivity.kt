/*
 * Subclass of CanvasActivity that adds nothing; it only gives the same screen a separate class.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

class CanvasPadActivity : CanvasActivity()
