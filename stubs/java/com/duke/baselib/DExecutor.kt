// Stand-in for the duke base library executor: a shared cached thread pool.
package com.duke.baselib

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DExecutor private constructor() : Executor {

    private val pool = Executors.newCachedThreadPool()

    override fun execute(command: Runnable) {
        pool.execute(command)
    }

    companion object {
        private val instance by lazy { DExecutor() }

        fun get(): DExecutor = instance
    }
}
