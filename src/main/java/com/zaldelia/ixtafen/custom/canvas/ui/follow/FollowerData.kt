/*
 * Pairs a list of followers with a lookup of followed uids.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import com.zaldelia.ixtafen.custom.canvas.model.FollowerBean

class FollowerData(val list: List<FollowerBean>?, val map: HashMap<String, String>)
