/*
 * Captures an activity window into a Bitmap with PixelCopy as an RxJava Observable that runs in
 * stages. First it allocates the bitmap on an io thread. Then it hides the requested views on the
 * main thread. Back on io, it sends a PixelCopy request whose callback emits the filled bitmap.
 * The previous visibility of each hidden view is kept in a map and restored on the main thread
 * after the copy finishes, whether it succeeded or failed. Dialogs are drawn onto the bitmap when
 * the setting is on, and errors reach the subscriber through onError.
 */
package com.instabug.library.instacapture.screenshot.pixelcopy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.PixelCopy;
import android.view.View;

import com.instabug.library.diagnostics.IBGDiagnostics;
import com.instabug.library.instacapture.utility.MemoryUtils;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;

import io.reactivexport.Observable;
import io.reactivexport.ObservableEmitter;
import io.reactivexport.ObservableOnSubscribe;
import io.reactivexport.ObservableSource;
import io.reactivexport.android.schedulers.AndroidSchedulers;
import io.reactivexport.functions.Function;
import io.reactivexport.internal.operators.observable.ObservableCreate;
import io.reactivexport.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class PixelCopyCapturer {
    /**
     * Capture a screenshot of the specified {@link Activity} using PixelCopy APIs
     *
     * @param activity          activity to be captured
     * @param viewIdsToBeHidden views to be hidden from captured screenshot
     * @return observable that emits the captured screenshot
     */

    public static Observable<Bitmap> captureObservable(final Activity activity, final int[] viewIdsToBeHidden) {
        // The chain is cold: no work happens until something subscribes.
        return new ObservableCreate<Bitmap>(
                new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) {
                        CaptureDimensions dimensions = new CaptureDimensions(activity);
                        try {
                            final Bitmap bitmap;
                            // ARGB_8888 uses 4 bytes per pixel. For example, 1080×2400×4 is
                            // 10,368,000 bytes, and if free memory is not larger the code falls
                            // back to RGB_565 at 2 bytes per pixel. The long cast keeps the
                            // product from overflowing int.
                            if ((long) dimensions.width * dimensions.height * 4 < MemoryUtils.getFreeMemory(activity)) {
                                bitmap = Bitmap.createBitmap(dimensions.width, dimensions.height, Bitmap.Config.ARGB_8888);
                            } else {
                                bitmap = Bitmap.createBitmap(dimensions.width, dimensions.height, Bitmap.Config.RGB_565);
                            }
                            emitter.onNext(bitmap);
                        } catch (IllegalArgumentException | OutOfMemoryError e) {
                            InstabugSDKLogger.e("IBG-Core", "Something went wrong while capturing " + e.getMessage(), e);
                            emitter.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Bitmap, Pair<Bitmap, HashMap<View, Integer>>>() {

                    // Runs on the main thread because it changes view visibility. If that fails,
                    // it pairs the bitmap with an empty map so the capture still goes ahead with
                    // nothing to restore.
                    @Override
                    public Pair<Bitmap, HashMap<View, Integer>> apply(Bitmap bitmap) {
                        try {
                            HashMap<View, Integer> viewHashMap = hideIgnoredViews(activity, viewIdsToBeHidden);
                            return new Pair<>(bitmap, viewHashMap);
                        } catch (OutOfMemoryError | Exception e) {
                            IBGDiagnostics.reportNonFatal(e, e.getMessage() != null ? "Something went wrong while hide Ignored Views " : "");
                            return new Pair<>(bitmap, new HashMap<View, Integer>());
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(createCaptureMapper(activity));
    }

    /**
     * Visibility changes are posted to the main thread. A null or empty map does nothing.
     */
    private static void restoreViewVisibility(final HashMap restoreMap) {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                if (restoreMap != null && restoreMap.size() != 0) {
                    Iterator<Map.Entry<View, Integer>> iterator;
                    for (iterator = restoreMap.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<View, Integer> pair = iterator.next();
                        pair.getKey().setVisibility(pair.getValue());
                    }
                }
            }
        });
    }

    /**
     * Each hidden-views pair becomes its own Observable, which emits only when the asynchronous
     * PixelCopy callback fires.
     */
    private static ObservableSource<Bitmap> wrapCaptureResult(final Activity activity, final Pair<Bitmap, HashMap<View, Integer>> pair) {
        ObservableOnSubscribe<Bitmap> source = new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                requestPixelCopy(pair, activity, emitter);
            }
        };
        return new ObservableCreate<>(source);
    }

    /**
     * Used by flatMap, so the copy starts on the io scheduler and its result flows back into the
     * outer stream.
     */
    private static Function<Pair<Bitmap, HashMap<View, Integer>>, ObservableSource<Bitmap>> createCaptureMapper(final Activity activity) {
        Function<Pair<Bitmap, HashMap<View, Integer>>, ObservableSource<Bitmap>> mapper = new Function<Pair<Bitmap, HashMap<View, Integer>>, ObservableSource<Bitmap>>() {

            @Override
            public ObservableSource<Bitmap> apply(final Pair<Bitmap, HashMap<View, Integer>> bitmapInfo) {
                return wrapCaptureResult(activity, bitmapInfo);
            }
        };
        return mapper;
    }

    private static void requestPixelCopy(final Pair<Bitmap, HashMap<View, Integer>> pair, final Activity activity, final ObservableEmitter<Bitmap> emitter) {
        final Bitmap bitmap = pair.first;
        final HashMap restoreMap = pair.second;
        try {
            // The copy result is delivered on the handler from PixelCopyHandlerProvider, not on
            // the calling thread.
            PixelCopy.request(activity.getWindow(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {

                @Override
                public void onPixelCopyFinished(int copyResult) {
                    // On success, dialogs are drawn and the views are restored before the bitmap
                    // is emitted. On failure, the bitmap is recycled and can no longer be used,
                    // then the error is emitted.
                    if (copyResult == PixelCopy.SUCCESS) {
                        if (SettingsManager.getInstance().getShouldCaptureDialog()) {
                            DialogsCapturer.captureDialogs(activity, bitmap);
                        }
                        restoreViewVisibility(restoreMap);
                        emitter.onNext(bitmap);
                    } else {
                        bitmap.recycle();
                        String message = "Something went wrong while capturing screenshot using PixelCopy.request resultCode: " + copyResult;
                        InstabugSDKLogger.e("IBG-Core", message);
                        emitter.onError(new Exception(message));
                        restoreViewVisibility(restoreMap);
                    }
                }
            }, PixelCopyHandlerProvider.getHandler());
        } catch (OutOfMemoryError | Exception exception) {
            // Exceptions thrown when the request is made are reported as non-fatal and passed to
            // the subscriber.
            IBGDiagnostics.reportNonFatal(exception, exception.getMessage() != null ? "Something went wrong while capturing " : "");
            emitter.onError(exception);
        }
    }


    /**
     * Each id is looked up in the activity, and ids with no matching view are skipped. For each
     * view found, its current visibility is recorded before it is set to GONE, so
     * restoreViewVisibility can put it back later.
     */
    private static HashMap<View, Integer> hideIgnoredViews(Activity activity, int[] viewIdsToBeHidden) {

        HashMap<View, Integer> hashMap = new HashMap<>();
        if (activity == null) return hashMap;
        if (viewIdsToBeHidden == null)
            return hashMap;
        for (int viewId : viewIdsToBeHidden) {
            View view = activity.findViewById(viewId);
            if (view != null) {
                hashMap.put(view, view.getVisibility());
                view.setVisibility(View.GONE);
            }
        }
        return hashMap;
    }
}
