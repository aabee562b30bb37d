/*
 * An abstract subclass that adds nothing to BaseFragmentActivity.
 */
package com.zaldelia.lib.ui.activity

@Suppress("unused")
abstract class BaseCompatFragmentActivity : BaseFragmentActivity()
