/*
 * Makes an AppCompatActivity a RoboGuice context. onCreate gets the injector, keeps its
 * EventManager and injects non-view members before super.onCreate. Views are injected each time
 * the content changes. onDestroy fires the destroy event and then always tears the injector down.
 * scopedObjects serves as this context's object map for RoboGuice's context scope.
 */
package cn.talvizo.psychology.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * An AppCompatActivity that is a RoboGuice context: members are injected before onCreate, views
 * and extras once the content is set. RoboGuice's own RoboActionBarActivity stands on
 * ActionBarActivity, which appcompat 28 no longer has.
 */
public class RoboAppCompatActivity extends AppCompatActivity implements RoboContext {

    protected EventManager eventManager;
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Inject
    ContentViewListener ignored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final RoboInjector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        // Member injection comes before super.onCreate so that injected fields are ready in every
        // subclass's onCreate. Views do not exist yet at this point.
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        eventManager.fire(new OnCreateEvent<>(this, savedInstanceState));
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // This is the reason view fields are usable right after a subclass calls setContentView.
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onDestroy() {
        // finally makes sure the injector is destroyed and super.onDestroy runs even if a destroy
        // listener throws.
        try {
            eventManager.fire(new OnDestroyEvent<>(this));
        } finally {
            RoboGuice.destroyInjector(this);
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
