/*
 * Hands out integer view ids for views built from JSON templates, choosing once, when the class
 * loads, between View.generateViewId on API 17 and later and its own counter on older devices.
 */
package com.belbelix.sdk.nativead.json2view;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

final class ViewIdGenerator {

    interface IdGenerator {
        int nextId();
    }

    @NonNull
    private static IdGenerator generator;

    static {
        if (Build.VERSION.SDK_INT >= 17) {
            generator = new ModernIdGenerator();
        } else {
            generator = new LegacyIdGenerator();
        }
    }

    static int generateId() {
        return generator.nextId();
    }

    static final class LegacyIdGenerator implements IdGenerator {

        @NonNull
        private static final AtomicInteger counter = new AtomicInteger(0x00001);

        @Override
        public final int nextId() {
            int result;
            int newValue;
            // If another thread moves the counter between get and compareAndSet, the loop retries.
            // Ids run from 1 to 0x00FFFFFF: at 0x00FFFFFF that value is returned and the counter
            // restarts at 1.
            do {
                result = counter.get();
                newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 0x00001;
                }
            } while (!counter.compareAndSet(result, newValue));
            return result;
        }
    }

    @RequiresApi(api = 17)
    static final class ModernIdGenerator implements IdGenerator {

        @Override
        public final int nextId() {
            return View.generateViewId();
        }
    }
}
