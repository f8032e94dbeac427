/*
 * An Otto bus built with ThreadEnforcer.ANY, so posting and registering skip Otto's main-thread
 * check.
 */
package cn.talvizo.psychology.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The bus of background work: it may be used from any thread.
 */
public class BackgroundBus extends Bus {

    public BackgroundBus() {
        super(ThreadEnforcer.ANY);
    }
}
