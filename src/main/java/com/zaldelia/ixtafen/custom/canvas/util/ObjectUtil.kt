/*
 * Converts a single-topic bean into the general topic bean by copying its fields one to one.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import com.zaldelia.ixtafen.custom.canvas.model.SingleTopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean

/**
 * Fields are passed by position, so their order must match TopicInfoBean's constructor parameters.
 */
fun translateBean(infoBean: SingleTopicInfoBean): TopicInfoBean{
    return TopicInfoBean(infoBean.tid, infoBean.valid, infoBean.paper, infoBean.background,
        infoBean.color, infoBean.posts, infoBean.content, infoBean.title,
        infoBean.subTitle, infoBean.colors, infoBean.createdAt
    )
}
