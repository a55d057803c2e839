package com.pridenex.syyz.splash

/**
 * adFlag 1 turns the ads on; nothing sets it, so it stays 0.
 */
object SerialConfig {
    var adFlag = 0
}
