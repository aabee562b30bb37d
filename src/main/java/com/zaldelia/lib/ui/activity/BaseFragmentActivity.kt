package com.zaldelia.lib.ui.activity

import androidx.fragment.app.FragmentActivity

/**
 * Fragment activity base of BaseCompatFragmentActivity; declares nothing of its own.
 */
abstract class BaseFragmentActivity : FragmentActivity()
