/*
 * Holds the SDK's process-wide settings and services: the application, appKey, test values for
 * mcc/mnc and subId, the environment, a background executor and a main-thread Handler. init()
 * builds the single instance from a Builder and then queues the network-state and account startup
 * work on the executor. Other SDK code reaches these values through get(), so init() has to come
 * first.
 */
package com.transsion.gamecore;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerHelper;

import java.util.concurrent.Executor;

/**
 * Process-wide singleton. init() must run before any pay or config call, otherwise get()
 * throws.
 */
public final class GameCoreInitializer {
  private static volatile GameCoreInitializer instance;

  /**
   * The SDK's own version number and version name; neither value is read anywhere in this class.
   */
  public static final int    SDK_VERSION_CODE  = 1;
  public static final String SDK_VERSION_NAME  = "1.0.0.0";

  public final Application           application;
  public final boolean               debuggable;
  public final String                appKey;
  public final String                testMccMnc;
  public final String                testMccMnc2;
  public final Executor              executor;
  public final Handler               mainHandler;
  public final String                subId;
  /** "test" selects the test backend (HostEnv). */
  public final String                env;

  /**
   * Double-checked locking on the volatile field. Only the first call's builder takes effect;
   * later calls are ignored, even with a different appKey.
   */
  public static void init(Builder builder) {
    // When the supplied executor runs tasks on the calling thread, the startup work runs inside
    // this synchronized block; it still works, because instance is assigned before the task is
    // queued.
    if (instance == null) {
      synchronized (GameCoreInitializer.class) {
        if (instance == null) {
          instance = new GameCoreInitializer(builder);
          // Startup work runs on the configured executor. It is queued after the instance is
          // assigned, so the tasks can reach it through get().
          instance.executor.execute(new Runnable() {
            @Override public void run() {
              NetStateSync.init(instance.application);
              AccountHelper.getAccountInfo(TrackerHelper.getTracker(TrackerAccount.class));
            }
          });
        }
      }
    }
  }

  /**
   * A shortcut that uses only the defaults: the AsyncTask pool, a main-looper Handler, debuggable
   * off, and no env or test values.
   */
  public static void init(Context context, String appKey) {
    init(new Builder(context, appKey));
  }

  /**
   * Throws NullPointerException, not IllegalStateException, when init has not yet succeeded,
   * including after init threw because of a bad appKey or Handler.
   */
  public static GameCoreInitializer get() {
    if (instance == null) {
      throw new NullPointerException("never init!!! invoke PayInitializer.init() before use pay sdk.");
    }
    return instance;
  }

  /**
   * A failed check throws before the constructor returns, so instance is never assigned and a
   * later init can try again with a corrected builder.
   */
  private GameCoreInitializer(Builder builder) {
    // Null or empty appKey throws here, out of init(), and the singleton stays null. The @NonNull
    // on Builder is only an annotation.
    if ((this.appKey = builder.appKey) == null || builder.appKey.length() == 0) {
      throw new IllegalArgumentException("appKey = " + builder.appKey + " is illegal");
    }
    this.application = builder.application;
    // Defaults are the AsyncTask pool for background work and a Handler on the main looper.
    this.executor = builder.executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : builder.executor;
    this.mainHandler = builder.mainHandler == null ? new Handler(Looper.getMainLooper()) : builder.mainHandler;
    // A supplied handler must be bound to the main looper.
    if (this.mainHandler.getLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("handler not as main thread looper");
    }
    this.debuggable = builder.debuggable;
    this.testMccMnc = builder.testMccMnc;
    this.testMccMnc2 = builder.testMccMnc2;
    this.subId = builder.subId;
    this.env = builder.env;
  }

  public static class Builder {
    private final Application application;
    private final String      appKey;
    private       Executor    executor;
    private       Handler     mainHandler;
    private       boolean     debuggable  = false;
    private       String      testMccMnc;
    private       String      testMccMnc2;
    private       String      subId;
    private       String      env;

    public Builder(Context context, @NonNull String appKey) {
      // Stores the application context, not the context passed in. Getting the application context
      // does not return an Application from every context, and then this cast throws
      // ClassCastException.
      this.application = (Application) context.getApplicationContext();
      this.appKey = appKey;
    }

    public Builder setExecutor(Executor executor) {
      this.executor = executor;
      return this;
    }

    public Builder setDebuggable(boolean enable) {
      this.debuggable = enable;
      return this;
    }

    public Builder setMainThreadHandler(Handler handler) {
      this.mainHandler = handler;
      return this;
    }

    public Builder setSubId(String subId) {
      this.subId = subId;
      return this;
    }

    public Builder setEnv(String env) {
      this.env = env;
      return this;
    }

    public Builder setTestMccMnc(String mccMnc) {
      this.testMccMnc = mccMnc;
      return this;
    }

    public Builder setTestMccMnc2(String mccMnc) {
      this.testMccMnc2 = mccMnc;
      return this;
    }

    /**
     * build() returns a separate instance that is never stored as the singleton. Only init()
     * registers one.
     */
    public GameCoreInitializer build() {
      return new GameCoreInitializer(this);
    }
  }
}
