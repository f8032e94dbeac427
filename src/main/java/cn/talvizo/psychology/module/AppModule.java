/*
 * Supplies a Guice module whose @Provides methods give one UiBus, one BackgroundBus and one
 * Picasso per injector, each built the first time it is requested because of @Singleton. configure
 * binds nothing, so these methods are the only bindings here.
 */
package cn.talvizo.psychology.module;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.bus.BackgroundBus;
import cn.talvizo.psychology.bus.UiBus;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AppModule extends AbstractModule {

    @Override
    protected void configure() {

    }
    @Provides
    @Singleton
    UiBus provideUiBus() {
        return new UiBus();
    }
    @Provides
    @Singleton
    BackgroundBus provideBackgroundBus() {
        return new BackgroundBus();
    }
    @Provides
    @Singleton
    Picasso picasso() {
        File cacheDir;
        // The external cache is preferred; getExternalCacheDir returns null when shared storage is
        // not available, and the app-private cache dir is used instead.
        if (TalvizoContext.getInstance().getContext().getExternalCacheDir() == null) {
            cacheDir = TalvizoContext.getInstance().getContext().getCacheDir();
        } else {
            cacheDir = TalvizoContext.getInstance().getContext().getExternalCacheDir();
        }
        // Picasso downloads go through OkHttp with its disk cache in an images folder under the
        // chosen cache dir.
        File cache = new File(cacheDir, "images");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return new Picasso.Builder(TalvizoContext.getInstance().getContext()).downloader(new OkHttpDownloader(cache)).build();
    }
}
