// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The player behind {@link ExoPlayer.Factory}. A plain thread runs the commands it is sent and,
 * every 10 ms, lets the renderers pull samples from their source at the current position. States:
 * IDLE → (prepare) PREPARING while the renderers' sources prepare → BUFFERING until every enabled
 * renderer is ready and enough media is buffered ahead → READY; the clock advances only while READY
 * with playWhenReady set; a renderer that runs dry sends the player back to BUFFERING; ENDED once all
 * renderers have ended. stop() returns to IDLE; release() ends the thread.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final String TAG = "ExoPlayerStandIn";
    private static final long WORK_INTERVAL_MS = 10;

    private final int rendererCount;
    private final long minBufferUs;
    private final long minRebufferUs;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private final LinkedBlockingQueue<Runnable> commands = new LinkedBlockingQueue<Runnable>();
    private final Thread playbackThread;

    // Read from any thread, written on the playback thread (playWhenReady also by the caller).
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile long positionUs;
    private volatile long bufferedPositionUs = TrackRenderer.UNKNOWN_TIME_US;
    private volatile long durationUs = TrackRenderer.UNKNOWN_TIME_US;
    private volatile boolean released;

    // Playback thread only.
    private TrackRenderer[] renderers;
    private final List<TrackRenderer> enabledRenderers = new ArrayList<TrackRenderer>();
    private boolean internalPlayWhenReady;
    private boolean rebuffering;
    private boolean seekWhilePreparing;
    private boolean clockRunning;
    private long clockBasePositionUs;
    private long clockBaseRealtimeUs;

    ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs) {
        this.rendererCount = rendererCount;
        this.minBufferUs = minBufferMs * 1000L;
        this.minRebufferUs = minRebufferMs * 1000L;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.eventHandler = new Handler(looper);
        playbackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runLoop();
            }
        }, "ExoPlayerStandIn:Playback");
        playbackThread.setDaemon(true);
        playbackThread.start();
    }

    // ---- public API (any thread) ----

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            Log.w(TAG, "prepare: " + renderers.length + " renderers, expected " + rendererCount);
        }
        post(new Runnable() {
            @Override
            public void run() {
                prepareInternal(renderers);
            }
        });
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            // Listeners hear about the change at once; the commit follows from the playback thread.
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    setPlayWhenReadyInternal(playWhenReady);
                    // In this stub, every change posts its own onPlayWhenReadyCommitted. ExoPlayer
                    // 1.x instead counts pending acknowledgements and calls it only once all
                    // outstanding changes have been committed.
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Listener listener : listeners) {
                                listener.onPlayWhenReadyCommitted();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(final long positionMs) {
        // The new position is reported at once, before the playback thread has acted on it.
        positionUs = positionMs * 1000L;
        post(new Runnable() {
            @Override
            public void run() {
                seekToInternal(positionMs * 1000L);
            }
        });
    }

    @Override
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                resetInternal();
                setState(STATE_IDLE);
            }
        });
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                resetInternal();
                released = true;
                done.countDown();
            }
        });
        await(done);
        released = true;
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        if (Thread.currentThread() == playbackThread) {
            deliver(target, messageType, message);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(target, messageType, message);
                } finally {
                    done.countDown();
                }
            }
        });
        await(done);
    }

    @Override
    public long getDuration() {
        long d = durationUs;
        return d == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : d / 1000;
    }

    @Override
    public long getCurrentPosition() {
        return positionUs / 1000;
    }

    @Override
    public long getBufferedPosition() {
        long b = bufferedPositionUs;
        return b == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : b / 1000;
    }

    // ---- playback thread ----

    private void post(Runnable command) {
        if (!released) {
            commands.add(command);
        }
    }

    private void await(CountDownLatch latch) {
        try {
            while (!latch.await(100, TimeUnit.MILLISECONDS)) {
                if (released || !playbackThread.isAlive()) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runLoop() {
        while (!released) {
            try {
                Runnable command = commands.poll(WORK_INTERVAL_MS, TimeUnit.MILLISECONDS);
                while (command != null) {
                    command.run();
                    if (released) {
                        return;
                    }
                    command = commands.poll();
                }
                doSomeWork();
            } catch (InterruptedException e) {
                // Keep going until released.
            } catch (Exception e) {
                Log.e(TAG, "playback failed", e);
                reportError(e instanceof ExoPlaybackException ? (ExoPlaybackException) e : new ExoPlaybackException(e));
                resetInternal();
                setState(STATE_IDLE);
            }
        }
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            reportError(e);
        }
    }

    private void prepareInternal(TrackRenderer[] renderers) {
        resetInternal();
        this.renderers = renderers;
        setState(STATE_PREPARING);
    }

    private void setPlayWhenReadyInternal(boolean playWhenReady) {
        internalPlayWhenReady = playWhenReady;
        if (playWhenReady && playbackState == STATE_READY) {
            startClock();
        } else {
            stopClock();
        }
    }

    private void seekToInternal(long newPositionUs) {
        stopClock();
        positionUs = newPositionUs;
        rebuffering = false;
        if (playbackState == STATE_BUFFERING || playbackState == STATE_READY || playbackState == STATE_ENDED) {
            for (TrackRenderer renderer : enabledRenderers) {
                renderer.seekTo(newPositionUs);
            }
            setState(STATE_BUFFERING);
        } else if (playbackState == STATE_PREPARING) {
            // The renderers are enabled at this position once prepared, and then seek to it.
            seekWhilePreparing = true;
        }
    }

    private void doSomeWork() throws Exception {
        if (renderers == null) {
            return;
        }
        if (playbackState == STATE_PREPARING) {
            boolean allPrepared = true;
            for (TrackRenderer renderer : renderers) {
                allPrepared &= renderer.prepare();
            }
            if (!allPrepared) {
                return;
            }
            long duration = TrackRenderer.UNKNOWN_TIME_US;
            enabledRenderers.clear();
            for (TrackRenderer renderer : renderers) {
                if (renderer.hasTrack()) {
                    enabledRenderers.add(renderer);
                    duration = Math.max(duration, renderer.getDurationUs());
                }
            }
            durationUs = duration;
            for (TrackRenderer renderer : enabledRenderers) {
                renderer.enable(positionUs);
                if (seekWhilePreparing) {
                    renderer.seekTo(positionUs);
                }
            }
            seekWhilePreparing = false;
            setState(enabledRenderers.isEmpty() ? STATE_ENDED : STATE_BUFFERING);
            return;
        }
        if (playbackState != STATE_BUFFERING && playbackState != STATE_READY) {
            return;
        }

        if (clockRunning) {
            positionUs = clockBasePositionUs + (System.nanoTime() / 1000 - clockBaseRealtimeUs);
        }
        long position = positionUs;

        boolean allEnded = true;
        boolean allReadyOrEnded = true;
        for (TrackRenderer renderer : enabledRenderers) {
            renderer.doSomeWork(position);
            boolean ended = renderer.isEnded();
            allEnded &= ended;
            allReadyOrEnded &= ended || renderer.isReady();
        }
        bufferedPositionUs = computeBufferedPositionUs();

        if (allEnded) {
            stopClock();
            setState(STATE_ENDED);
        } else if (playbackState == STATE_BUFFERING && allReadyOrEnded && haveSufficientBuffer(position)) {
            rebuffering = false;
            setState(STATE_READY);
            if (internalPlayWhenReady) {
                startClock();
            }
        } else if (playbackState == STATE_READY && !allReadyOrEnded) {
            rebuffering = true;
            stopClock();
            setState(STATE_BUFFERING);
        }
    }

    private boolean haveSufficientBuffer(long position) {
        long minUs = rebuffering ? minRebufferUs : minBufferUs;
        long buffered = bufferedPositionUs;
        return minUs <= 0
                || buffered == TrackRenderer.END_OF_TRACK_US
                || buffered >= position + minUs
                || (durationUs != TrackRenderer.UNKNOWN_TIME_US && buffered >= durationUs);
    }

    private long computeBufferedPositionUs() {
        long result = TrackRenderer.END_OF_TRACK_US;
        for (TrackRenderer renderer : enabledRenderers) {
            long buffered = renderer.getBufferedPositionUs();
            if (buffered == TrackRenderer.UNKNOWN_TIME_US) {
                return TrackRenderer.UNKNOWN_TIME_US;
            } else if (buffered != TrackRenderer.END_OF_TRACK_US) {
                result = result == TrackRenderer.END_OF_TRACK_US ? buffered : Math.min(result, buffered);
            }
        }
        if (result == TrackRenderer.END_OF_TRACK_US) {
            return durationUs;
        }
        return result;
    }

    private void startClock() {
        if (!clockRunning) {
            clockBasePositionUs = positionUs;
            clockBaseRealtimeUs = System.nanoTime() / 1000;
            clockRunning = true;
        }
    }

    private void stopClock() {
        if (clockRunning) {
            positionUs = clockBasePositionUs + (System.nanoTime() / 1000 - clockBaseRealtimeUs);
            clockRunning = false;
        }
    }

    /** Disables and releases the renderers; the position is kept. */
    private void resetInternal() {
        stopClock();
        rebuffering = false;
        seekWhilePreparing = false;
        if (renderers != null) {
            for (TrackRenderer renderer : enabledRenderers) {
                try {
                    renderer.disable();
                } catch (RuntimeException e) {
                    Log.w(TAG, "disable failed", e);
                }
            }
            for (TrackRenderer renderer : renderers) {
                try {
                    renderer.release();
                } catch (RuntimeException e) {
                    Log.w(TAG, "release failed", e);
                }
            }
        }
        renderers = null;
        enabledRenderers.clear();
        durationUs = TrackRenderer.UNKNOWN_TIME_US;
        bufferedPositionUs = TrackRenderer.UNKNOWN_TIME_US;
    }

    private void setState(final int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void reportError(final ExoPlaybackException error) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }
}
