/*
 * Pairs a work record with its topic, which may be null.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.shared

import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean

class SharedInfoBean(val workInfoBean: WorkInfoBean, val topicInfoBean: TopicInfoBean?)
