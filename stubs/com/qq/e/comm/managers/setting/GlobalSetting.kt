// Plain stand-in for the ad SDK's global settings (an ad service, not run here): keeps the channel.
package com.qq.e.comm.managers.setting

object GlobalSetting {
    private var channel: Int? = null

    fun setChannel(channel: Int) {
        this.channel = channel
    }

    fun getChannel() = channel
}
