/*
 * Process-wide application object that sets up shared services when the process starts and holds
 * state that other screens read through the static instance. onCreate publishes the instance,
 * hands the context to helpers, configures the default Realm database and subscribes to the
 * process lifecycle and to EventBus. reduceVolumeToHalf saves the current music volume before
 * halving it. restoreVolume puts the saved value back, and it also runs whenever an
 * ApplicationStopEvent is posted.
 */
package com.norratix.earbuds.hearclarity

import android.app.Application
import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.norratix.earbuds.bluetoothlibrary.utils.AppUtils
import com.norratix.earbuds.hearclarity.base.BasesActivity
import com.norratix.earbuds.hearclarity.database.RealmMigrations
import com.norratix.earbuds.hearclarity.events.ApplicationStopEvent
import com.norratix.earbuds.hearclarity.model.BrandInfo
import com.norratix.earbuds.hearclarity.utils.SPUtil
import io.realm.Realm
import io.realm.RealmConfiguration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyApplication : Application() {

    companion object {
        /**
         * Assigned at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
    }
    private var originalSoundVolume : Int = 0 //一开始的音量
    var brandList: MutableList<BrandInfo> = ArrayList()

    var configDns: String = "https://config.example/"

    var isOta = false
    var deviceName = ""
    var curActivity: BasesActivity<*>? = null

    var density = 0f
    var densityDpi = 0
    var scaledDensity = 0f


    override fun onCreate() {
        super.onCreate()
        instance = this
        SPUtil.context = this
        // Realm.init has to run before the configuration builder below is used.
        Realm.init(this)
        AppUtils.setContext(this)

        // 自定义版本迁移逻辑
        val config = RealmConfiguration.Builder()
            .name("hear_clarity.realm")
            .schemaVersion(3)
            .migration(RealmMigrations())
            .build()

        // 设置 Realm 配置
        Realm.setDefaultConfiguration(config)
        ProcessLifecycleOwner.get().lifecycle.addObserver(MyLifeCycleObserver())
        // Needed for onApplicationStop to receive ApplicationStopEvent.
        EventBus.getDefault().register( this)
    }

    override fun onTerminate() {
        //关闭Realm
        Realm.getDefaultInstance().close()
        EventBus.getDefault().unregister( this)
        super.onTerminate()
    }

    //音量减半
    fun reduceVolumeToHalf() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Calling this twice in a row overwrites the saved value with the already halved volume.
        originalSoundVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) // 保存原始音量
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // This uses integer division, so a maximum of 15 gives 7; flag 0 shows no volume UI.
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            maxVolume / 2, 0
        )
    }

    //恢复音量
    fun restoreVolume() {
        // A saved value of 0, either because nothing was captured or because the stream was muted,
        // leaves the volume unchanged.
        if (originalSoundVolume > 0) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalSoundVolume, 0)
        }
    }

    @Subscribe
    fun onApplicationStop(event: ApplicationStopEvent) {
        restoreVolume()
    }
}
