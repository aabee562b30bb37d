/*
 * Phone-screen variant of the video preview, inheriting all PreVideoActivity behavior.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

class PreVideoPhoneActivity : PreVideoActivity()
