/*
 * The main screen: a full-screen HLS player with the category/channel side panel, the programme
 * guide panel, the info bar, the controls panel and the gesture overlay. It owns the state the
 * app's listeners and tasks (app.alvedex.ui) read and write, creates the player, the playback
 * controller, the subtitle manager, the channel loader and the dialogs, and runs the start-up,
 * clock, refresh and update-check tasks in its lifecycle scope.
 */
package com.calretec.jptv

import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.alvedex.ui.ActivityTask
import app.alvedex.ui.ControlClickListener
import app.alvedex.ui.DelegatingComparator
import app.alvedex.ui.EmptyClickListener
import app.alvedex.ui.ListScrollTask
import app.alvedex.ui.ListenerHolder
import app.alvedex.ui.MainCallback
import app.alvedex.ui.MainStatusController
import app.alvedex.ui.MainTask
import app.alvedex.ui.PlayerGestureListener
import app.alvedex.ui.SelectedFirstComparator
import app.alvedex.ui.StateSyncTask
import app.alvedex.ui.TvTouchListener
import app.alvedex.ui.UiCallback
import app.alvedex.ui.checkUpdateTask
import app.alvedex.ui.clockUpdateTask
import app.alvedex.ui.hideBannerTask
import app.alvedex.ui.hidePanelTask
import app.alvedex.ui.loadEpgTask
import app.alvedex.ui.periodicRefreshTask
import app.alvedex.ui.startupSequence
import app.alvedex.ui.switchChannelTask
import app.alvedex.ui.updateDialogTask
import app.channels.ChannelCatalog
import app.channels.ChannelItem
import app.channels.ChannelRepository
import app.channels.EpgProgram
import app.channels.EpgTitleTr
import app.channels.Language
import app.channels.TvPrefs
import app.databinding.MainBinding
import app.guide.AmbientBlur
import app.guide.ChannelAdapter
import app.guide.ProgramAdapter
import app.guide.TabAdapter
import app.guide.UpdateDialog
import app.player.ChannelLoader
import app.player.HeartbeatLoop
import app.player.PlaybackController
import app.player.StreamRetryPolicy
import app.player.SubtitleManager
import app.player.WatchdogLoop
import app.views.LoginDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

class MainActivity : ComponentActivity() {

    // Views, settings, player and helpers (Java reads these as fields)
    lateinit var binding: MainBinding
    lateinit var prefs: TvPrefs
    lateinit var playerController: PlaybackController
    lateinit var subtitleManager: SubtitleManager
    lateinit var tvDialogsHelper: LoginDialog
    lateinit var otaDialogHelper: UpdateDialog
    lateinit var epgAdapter: ProgramAdapter
    lateinit var channelAdapter: ChannelAdapter
    lateinit var tabAdapter: TabAdapter
    lateinit var channelLoader: ChannelLoader

    // Channels
    @JvmField var currentChannel: ChannelItem? = null
    @JvmField var channels: List<ChannelItem> = emptyList()
    /**
     * The first category acts as "all channels": updateChannelList compares against categories[0]
     * and then skips the category filter.
     */
    @JvmField var selectedCategory: String = ChannelCatalog.categories[0] as String

    // Screen state
    @JvmField var overlayOpen = false
    /**
     * Set elsewhere while the player is connecting; updateNavigationVisibility shows the status
     * hint only when this is true and nothing covers it.
     */
    @JvmField var hintShown = false
    /** The screen lock (ControlClickListener actions 6 and 7). */
    @JvmField var screenLocked = false
    @JvmField var scaleToFill = false
    @JvmField var playerControlsVisible = false
    @JvmField var sidePanelVisible = false
    @JvmField var rightPanelVisible = false
    @JvmField var infoBarVisible = false
    @JvmField var channelListVisible = false
    /** True on a touch screen: the gesture UI (drags, swipes, double taps) is on. */
    @JvmField var isTouchScreen = false
    @JvmField var inPictureInPicture = false
    @JvmField var isLargeScreen = false
    /**
     * Cancelled by hideOverlays, so a pending transient message ends when the overlays close.
     */
    @JvmField var toastJob: Job? = null
    @JvmField var vipInfoJob: Job? = null
    @JvmField var vipInfoRequested = false

    // Info bar texts
    @JvmField var serverLabel: String = ""
    @JvmField var currentQuality: String = ""
    @JvmField var resolutionLabel: String = ""
    @JvmField var signalMbps: Double = 0.0

    // Clock and programme guide
    val timeFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
    /**
     * Added to System.currentTimeMillis() before looking up the programme airing now; stays 0
     * until loadEpgData gets a server schedule.
     */
    var clockOffsetMs: Long = 0L
    var clockSyncedAtMs: Long = 0L
    /**
     * Keyed by channel cid; loadEpgData merges into it with putAll, so a cid the server leaves out
     * keeps its old programmes.
     */
    val epgCache: MutableMap<String, List<EpgProgram>> = HashMap()
    val translationMap: MutableMap<String, EpgTitleTr> = HashMap()

    /**
     * Digits typed on the remote build up here; onKeyDown hands the text to switchChannelTask
     * after each key.
     */
    val channelDigitBuffer = StringBuilder()
    /**
     * Set before launching updateDialogTask, so later channel-list refreshes that report the same
     * version do not open another update dialog while this stays true.
     */
    var updateCheckInProgress: Boolean = false

    /**
     * Each of these three jobs is cancelled before it is replaced, so at most one auto-hide timer
     * or digit timer runs at a time.
     */
    private var panelJob: Job? = null
    private var overlayJob: Job? = null
    private var digitJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = TvPrefs(this)
        val config = resources.configuration
        // Any reported touch screen type other than none turns on the gesture UI, even on a TV.
        isTouchScreen = config.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH
        // Smallest width of 600dp or more counts as large, e.g. 720dp is large and 411dp is not.
        isLargeScreen = config.smallestScreenWidthDp >= 600

        // Player: HLS over OkHttp with the stream retry policy
        val dataSourceFactory = OkHttpDataSource.Factory(ChannelRepository.getHttpClient())
        // HLS playlists and segments load through the repository's HTTP client, and failed loads
        // are handled by StreamRetryPolicy.
        val mediaSourceFactory = HlsMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(StreamRetryPolicy(3))
        // MainStatusController picks the codec adapters and reports the stream status
        val statusController = MainStatusController(this)
        // Overriding the codec adapter factory sends every decoder the player creates through
        // statusController.
        val renderersFactory = object : DefaultRenderersFactory(this) {
            override fun getCodecAdapterFactory(): MediaCodecAdapter.Factory = statusController
        }
        val exoPlayer = ExoPlayer.Builder(this, renderersFactory).setMediaSourceFactory(mediaSourceFactory).build()
        binding.playerView.player = exoPlayer
        binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        // Weak, so the blur refresh does not keep the view or activity alive; onDestroy clears it
        // only while it still points at this activity's view.
        AmbientBlur.playerRef = WeakReference(binding.playerView)

        subtitleManager = SubtitleManager(lifecycleScope, MainTask(this, 1), MainTask(this, 2), UiCallback(0, this))
        playerController = PlaybackController(this, lifecycleScope, prefs, subtitleManager, statusController)
        // The player must be attached before the listeners below are added and before any task
        // calls playChannel.
        playerController.player = exoPlayer
        playerController.playerView = binding.playerView
        exoPlayer.addListener(playerController.playerListener)
        exoPlayer.addAnalyticsListener(playerController.bandwidthListener)
        // The saved subtitle mode applies from the first channel played.
        subtitleManager.subtitleMode = prefs.getSubtitleMode()

        channelLoader = ChannelLoader(lifecycleScope, MainTask(this, 3), MainTask(this, 4))
        tvDialogsHelper = LoginDialog(this, lifecycleScope, prefs, MainCallback(this, 0), MainTask(this, 0), MainCallback(this, 2))
        otaDialogHelper = UpdateDialog(this, lifecycleScope, MainTask(this, 8), MainCallback(this, 1))

        // Lists
        tabAdapter = TabAdapter(ChannelCatalog.categories as List<String>, MainCallback(this, 3))
        binding.categoryList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.categoryList.adapter = tabAdapter
        channelAdapter = ChannelAdapter(MainCallback(this, 4), MainCallback(this, 5))
        binding.channelList.layoutManager = LinearLayoutManager(this)
        binding.channelList.adapter = channelAdapter
        epgAdapter = ProgramAdapter()
        epgAdapter.language = prefs.getEpgLanguage()
        binding.epgList.layoutManager = LinearLayoutManager(this)
        binding.epgList.adapter = epgAdapter

        // Controls: one ControlClickListener per action code
        val actions = listOf(
            binding.btnChannels to 0, binding.btnPrev to 1, binding.btnNext to 2, binding.defaultFocusView to 3,
            binding.btnResize to 4, binding.btnPip to 5, binding.btnLock to 6, binding.lockBadge to 7,
            binding.btnSubtitle to 8, binding.btnChannelPanel to 9, binding.favoriteButton to 10, binding.btnSettings to 11,
            binding.btnVip to 12, binding.btnLangVi to 13, binding.btnLangRm to 14, binding.btnLangJa to 15,
            binding.btnCloseSide to 16, binding.optionsButton to 17, binding.menuButton to 19, binding.btnInfo to 20,
        )
        // Each button gets its own listener with a fixed action code, and ControlClickListener
        // decides what the code does.
        for ((view, action) in actions) view.setOnClickListener(ControlClickListener(this, action))
        // Setting a click listener makes these views clickable, so taps on the panels and the
        // splash stop there and do not reach the touch layer or player beneath.
        binding.sidePanel.setOnClickListener(EmptyClickListener())
        binding.rightPanel.setOnClickListener(EmptyClickListener())
        binding.splash.setOnClickListener(EmptyClickListener())

        // Gestures on the player surface
        val gestureDetector = GestureDetector(this, PlayerGestureListener(this))
        // The Ref holders are the listener's mutable per-gesture state; thresholds are passed in
        // pixels, e.g. 24dp at density 2.0 gives (48 + 0.5) rounded down = 48.
        binding.touchLayer.setOnTouchListener(
            TvTouchListener(
                gestureDetector, this, Ref.FloatRef(), Ref.FloatRef(), Ref.IntRef(), Ref.BooleanRef(),
                dpToPx(24).toFloat(), Ref.FloatRef(), getSystemService(AUDIO_SERVICE) as AudioManager?,
                Ref.IntRef(), Ref.IntRef(), ViewConfiguration.get(this).scaledTouchSlop.toFloat(), dpToPx(80).toFloat(),
            )
        )
        // Registered with this activity as owner, so the back callback is removed automatically
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, ListenerHolder(this))

        // Brings badge, play icon, top bar and status hint in line with the state before any
        // background task runs.
        updateVipBadge()
        updatePlayPauseIcon(true)
        updateTopBarVisibility()
        updateNavigationVisibility()

        // All six loops run in lifecycleScope, so they are cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { WatchdogLoop(playerController).run(this) }
        lifecycleScope.launch { HeartbeatLoop(channelLoader).run(this) }
        lifecycleScope.launch { startupSequence(this@MainActivity) }
        lifecycleScope.launch { clockUpdateTask(this@MainActivity) }
        lifecycleScope.launch { periodicRefreshTask(this@MainActivity) }
        lifecycleScope.launch { checkUpdateTask(this@MainActivity) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check avoids clearing a reference that a newer activity instance has
        // already replaced.
        if (AmbientBlur.playerRef?.get() === binding.playerView) AmbientBlur.playerRef = null
        binding.playerView.player = null
        // Released after the view is detached; the controller's reference is then nulled so
        // nothing reaches the released player.
        playerController.player?.release()
        playerController.player = null
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        // A picture-in-picture window shows only the video, so every panel, overlay and banner is
        // closed on entering; nothing reopens on leaving.
        if (isInPictureInPictureMode) {
            hideOverlays()
            hideAllPanels()
            hideInfoBar()
            hideBottomBanner()
        }
        updateTopBarVisibility()
        updateNavigationVisibility()
    }

    // ---- Data ----------------------------------------------------------------------------------

    /** Loads the channel list, keeps the stream token and refreshes the lists; only the start-up call dismisses the splash. */
    suspend fun fetchChannelList(dismissSplashOnDone: Boolean) {
        // The viewer id is created on first use and reused, so the server sees the same viewer
        // across launches.
        val vid = prefs.getOrCreateVid()
        // With nothing playing yet, the saved last channel id goes with the request instead.
        val result = ChannelRepository.fetchChannelsAsync(vid, currentChannel?.cid ?: prefs.getLastCid(), vipToken = prefs.getVipToken(), prefs = prefs)
        if (result != null) {
            // A blank viewer id in the reply falls back to the local one, so the auth token is
            // still saved under a key.
            val viewerId = result.viewerId.ifBlank { vid }
            if (result.streamAuthToken.isNotBlank()) prefs.saveAuthToken(viewerId, result.streamAuthToken)
            // The server names the current app version: another one than this build's starts the update check.
            if (result.appVersion.isNotBlank() && result.appVersion != "1.1.7" && !updateCheckInProgress) {
                updateCheckInProgress = true
                lifecycleScope.launch { updateDialogTask(this@MainActivity) }
            }
            // An empty list in the reply keeps the previous channels instead of clearing the
            // screen.
            if (result.channels.isNotEmpty()) {
                channels = result.channels
                updateChannelList(false)
                // The current channel keeps playing; its item is replaced by the fresh one.
                val current = currentChannel
                // If the refreshed list no longer holds that cid, the old item stays current.
                if (current != null) currentChannel = channels.firstOrNull { it.cid == current.cid } ?: current
            }
        }
        // Runs even when the fetch failed, so the splash always closes at start-up.
        if (dismissSplashOnDone) {
            binding.splash.visibility = View.GONE
            if (currentChannel == null) {
                val lastCid = prefs.getLastCid()
                // Hidden channels and, without active VIP, VIP channels are never auto-played;
                // e.g. a saved VIP cid on an expired account falls through to the first free
                // channel.
                val playable = channels.filter { !it.hidden && (!it.vip || prefs.isVipActive()) }
                val first = playable.firstOrNull { it.cid == lastCid } ?: playable.firstOrNull()
                if (first != null) selectChannel(first, autoHide = true)
            }
        }
    }

    /**
     * Loads the schedule of every channel and the server clock offset, then refreshes the texts.
     * These programmes carry no translations; the per-channel guide (loadEpgTask) adds them.
     */
    suspend fun loadEpgData() {
        // A failed fetch returns early and keeps the previous offset and guide data.
        val schedule = ChannelRepository.fetchServerSchedule() ?: return
        clockOffsetMs = schedule.clockOffsetMs
        clockSyncedAtMs = System.currentTimeMillis()
        epgCache.putAll(schedule.channels)
        updateChannelInfo()
        refreshChannelList(false)
    }

    /** Asks the server for the VIP session: a valid one is saved, a refused one cleared. */
    suspend fun refreshVipStatus() {
        val result = ChannelRepository.fetchVipStatus(prefs.getCookieHeader(), prefs.getOrCreateVid())
        val session = result.session
        if (result.ok && session != null) {
            prefs.saveVipSession(session, result.didCookie, result.vipCookie)
        } else if (result.code != "NETWORK_ERROR") {
            prefs.clearVipSession()
        }
        updateVipBadge()
    }

    // ---- Channels ------------------------------------------------------------------------------

    fun selectChannel(channel: ChannelItem, autoHide: Boolean) {
        // currentChannel is set first because setActive, updateFavoriteButton and
        // updateChannelInfo all read it.
        currentChannel = channel
        channelLoader.channel = channel
        // true is passed as resetRetry, so a new pick always starts with fresh retry state.
        playerController.playChannel(channel, true)
        channelAdapter.setActive(channel.cid, favoriteSet())
        updateFavoriteButton()
        updateChannelInfo()
        binding.bottomBanner.visibility = View.VISIBLE
        // Each switch shows the bottom banner and restarts its auto-hide timer.
        startOverlayJob()
        // The guide is reloaded only while the guide panel is open; otherwise showChannelPanel
        // loads it on opening.
        if (rightPanelVisible) lifecycleScope.launch { loadEpgTask(channel.cid, this@MainActivity) }
        if (autoHide) hideAllPanels()
    }

    /** The user picked the channel already current: it restarts only if it is not playing. */
    fun refreshCurrentChannel(resetRetry: Boolean) {
        val channel = currentChannel ?: return
        // A playing channel is left alone so picking it again does not interrupt playback.
        if (!playerController.isPlaying()) playerController.playChannel(channel, resetRetry)
        updateChannelInfo()
    }

    fun findChannelByNumber(number: String): ChannelItem? {
        // Both sides parse as integers, so "007" finds channel number " 7"; the first visible
        // match wins and non-numeric input gives null.
        val n = number.trim().toIntOrNull() ?: return null
        return channels.firstOrNull { !it.hidden && it.chNum.trim().toIntOrNull() == n }
    }

    /** Steps to the previous (-1) or next (+1) channel of the list shown. */
    fun switchChannel(delta: Int) {
        // Steps through the filtered list shown in the panel; before any list is submitted it uses
        // all channels, hidden ones included.
        val list = channelAdapter.currentList.ifEmpty { channels }
        if (list.isEmpty()) return
        val index = list.indexOfFirst { it.cid == currentChannel?.cid }
        // Wraps at both ends: on index 0 of 10 channels, -1 gives floorMod(-1, 10) = 9; a current
        // channel missing from the list starts at 0.
        val next = if (index < 0) 0 else Math.floorMod(index + delta, list.size)
        // The panels close after the switch unless the player controls are open.
        selectChannel(list[next], autoHide = !playerControlsVisible)
    }

    /**
     * Favourites are compared as strings because channel cids are strings.
     */
    private fun favoriteSet(): Set<String> = prefs.getFavoriteCids().map { it.toString() }.toSet()

    /** Rebuilds the list of the selected category, favourites first. */
    fun updateChannelList(scroll: Boolean) {
        val favorites = favoriteSet()
        val category = selectedCategory
        val all = ChannelCatalog.categories[0]
        // Hidden channels never show; the "VIP" category matches the vip flag instead of the
        // channel's own category field.
        val filtered = channels.filter {
            !it.hidden && (category == all || (category == "VIP" && it.vip) || it.category == category)
        }.sortedWith(DelegatingComparator(0, SelectedFirstComparator(favorites)) as Comparator<ChannelItem>)
        // The callback runs after the new list is in place, so highlighting and scrolling see the
        // new positions.
        channelAdapter.submitList(filtered) {
            channelAdapter.setActive(currentChannel?.cid ?: "", favorites)
            if (scroll) scrollToCurrentChannel()
        }
    }

    /** Redraws the channel rows (signal, titles). */
    fun refreshChannelList(scroll: Boolean) {
        // Rebinds every row in place, without a new list, so changed signal or programme texts
        // show.
        channelAdapter.notifyItemRangeChanged(0, channelAdapter.itemCount)
        if (scroll) scrollToCurrentChannel()
    }

    /** Title of the programme airing now on that channel, in the guide language, or "". */
    fun getProgramTitle(cid: String): String {
        // Start is inclusive and end exclusive: a programme 20:00–21:00 covers 20:59:59 but not
        // 21:00, which belongs to the next one.
        val now = System.currentTimeMillis() + clockOffsetMs
        val program = epgCache[cid]?.firstOrNull { now >= it.startMs && now < it.endMs } ?: return ""
        return program.resolveTitle(prefs.getEpgLanguage(), translationMap)
    }

    fun changeEpgLanguage(language: Language) {
        // Saved asynchronously by apply(); the adapter gets the language directly so the redraw
        // below does not wait for the write.
        prefs.prefs.edit().putString("jp_tv_epg_lang", language.code).apply()
        epgAdapter.language = language
        epgAdapter.notifyDataSetChanged()
        updateChannelInfo()
        refreshChannelList(false)
    }

    // ---- Panels and overlays -------------------------------------------------------------------

    fun showSidePanel() {
        // The two panels never show together: opening the side panel closes the guide panel.
        binding.rightPanel.visibility = View.GONE
        rightPanelVisible = false
        binding.sidePanel.visibility = View.VISIBLE
        sidePanelVisible = true
        channelListVisible = true
        // Posted so the sync runs after the list has been laid out.
        binding.channelList.post(StateSyncTask(true, this))
        updateNavigationVisibility()
    }

    fun hideSidePanel() {
        binding.sidePanel.visibility = View.GONE
        sidePanelVisible = false
        channelListVisible = false
        updateNavigationVisibility()
    }

    /** Opens the right panel with the current channel's guide. */
    fun showChannelPanel() {
        hideSidePanel()
        binding.rightPanel.visibility = View.VISIBLE
        rightPanelVisible = true
        val channel = currentChannel
        binding.epgTitle.text = channel?.name ?: ""
        if (channel != null) {
            // The guide loads asynchronously; the panel opens at once with only the title set.
            lifecycleScope.launch { loadEpgTask(channel.cid, this@MainActivity) }
        }
        // Runs after the panel's layout pass.
        binding.rightPanel.post(ActivityTask(this, 1))
        updateNavigationVisibility()
    }

    fun hideAllPanels() {
        hideSidePanel()
        binding.rightPanel.visibility = View.GONE
        rightPanelVisible = false
        updateNavigationVisibility()
    }

    fun showPlayerControls() {
        binding.panel.visibility = View.VISIBLE
        playerControlsVisible = true
        binding.panel.post(ActivityTask(this, 2))
        // Opening the controls starts a fresh auto-hide countdown.
        startPanelJob()
        updateNavigationVisibility()
    }

    fun hidePlayerControls() {
        // Cancels the pending auto-hide; callers that need the status hint refreshed use
        // hideOverlays, which does that after this.
        panelJob?.cancel()
        binding.panel.visibility = View.GONE
        playerControlsVisible = false
    }

    /** Hides the controls and the transient overlays (gesture level, digit hint). */
    fun hideOverlays() {
        hidePlayerControls()
        toastJob?.cancel()
        binding.overlayLayout.visibility = View.GONE
        updateNavigationVisibility()
    }

    fun showInfoBar() {
        updateChannelInfo()
        binding.bottomBanner.visibility = View.VISIBLE
        // An explicitly opened info bar has no auto-hide timer; it stays until hideInfoBar or back
        // closes it.
        overlayJob?.cancel()
        infoBarVisible = true
    }

    fun hideInfoBar() {
        binding.bottomBanner.visibility = View.GONE
        infoBarVisible = false
    }

    fun hideBottomBanner() {
        overlayJob?.cancel()
        binding.bottomBanner.visibility = View.GONE
    }

    fun showBadge() {
        binding.lockBadge.visibility = View.VISIBLE
        // Focus moves to the badge so the remote's next key lands on it.
        binding.lockBadge.requestFocus()
    }

    fun hideBadge() {
        binding.lockBadge.visibility = View.GONE
    }

    /** Restarts the controls panel's auto-hide. */
    fun startPanelJob() {
        panelJob?.cancel()
        // The flags are reset only when hidePanelTask finishes; a cancelled job stops at its
        // suspension and leaves them as they are.
        panelJob = lifecycleScope.launch {
            hidePanelTask(this@MainActivity)
            playerControlsVisible = false
            updateNavigationVisibility()
        }
    }

    /** Restarts the bottom banner's auto-hide. */
    fun startOverlayJob() {
        overlayJob?.cancel()
        // When the banner task finishes, the info bar counts as hidden.
        overlayJob = lifecycleScope.launch {
            hideBannerTask(this@MainActivity)
            infoBarVisible = false
        }
    }

    fun updatePlayPauseIcon(playing: Boolean) {
        binding.playPauseIcon.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
    }

    fun updateFavoriteButton() {
        val cid = currentChannel?.cid
        val favorite = cid != null && favoriteSet().contains(cid)
        // Filled star for a favourite, empty star otherwise; the small info-bar marker shows only
        // for favourites.
        binding.favoriteButton.text = if (favorite) "★ Yêu thích" else "☆ Yêu thích"
        binding.infoFavorite.visibility = if (favorite) View.VISIBLE else View.GONE
    }

    /** Refreshes the info bar: number, name, programme, server, quality, signal, subtitles. */
    fun updateChannelInfo() {
        val channel = currentChannel
        binding.infoNumber.text = channel?.chNum ?: ""
        binding.infoName.text = channel?.name ?: ""
        binding.infoProgram.text = if (channel != null) getProgramTitle(channel.cid) else ""
        // The measured resolution wins over the quality name when known.
        val quality = resolutionLabel.ifBlank { currentQuality }
        val details = listOf(
            serverLabel,
            quality,
            if (signalMbps > 0) String.format(Locale.US, "%.1f Mbps", signalMbps) else "",
            "Phụ đề: " + prefs.getSubtitleMode().label,
        ).filter { it.isNotBlank() }
        // Blank parts are filtered out before joining, so no separator appears twice.
        binding.infoDetails.text = details.joinToString(" · ")
        updateFavoriteButton()
    }

    fun updateVipBadge() {
        binding.vipBadge.visibility = if (prefs.isVipActive()) View.VISIBLE else View.GONE
    }

    /** Shows the top bar unless a dialog or picture-in-picture covers the screen, and the subtitle box when a line shows. */
    fun updateTopBarVisibility() {
        binding.topBar.visibility = if (overlayOpen || inPictureInPicture) View.GONE else View.VISIBLE
        // The subtitle box shows while either language line shows.
        val subtitleShown = binding.subtitleJa.visibility == View.VISIBLE || binding.subtitleVi.visibility == View.VISIBLE
        binding.subtitleContainer.visibility = if (subtitleShown) View.VISIBLE else View.GONE
    }

    /** The status hint shows while connecting, unless a dialog or panel covers it. */
    fun updateNavigationVisibility() {
        val statusShown = hintShown && !overlayOpen && !sidePanelVisible && !rightPanelVisible && !inPictureInPicture
        binding.statusContainer.visibility = if (statusShown) View.VISIBLE else View.GONE
        // Every panel or overlay change also re-evaluates whether the blur refresh keeps running.
        AmbientBlur.updateScheduling()
    }

    fun scrollCategoryIntoView() {
        // An unknown category gives index -1, which is raised to 0, the first tab.
        val index = ChannelCatalog.categories.indexOf(selectedCategory).coerceAtLeast(0)
        binding.categoryList.post(ListScrollTask(this, index, 0))
    }

    fun scrollToCurrentChannel() {
        val index = channelAdapter.indexOfCid(currentChannel?.cid ?: "")
        // A current channel not in the filtered list scrolls the category tabs instead of the
        // channel list.
        if (index < 0) {
            scrollCategoryIntoView()
            return
        }
        binding.channelList.post(ListScrollTask(this, index, 3))
    }

    /**
     * Rounds to the nearest pixel, e.g. 80dp at density 1.5 gives 120.5, which becomes 120.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // ---- Keys ----------------------------------------------------------------------------------

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val digit = when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> keyCode - KeyEvent.KEYCODE_0
            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> keyCode - KeyEvent.KEYCODE_NUMPAD_0
            else -> -1
        }
        // While the screen is locked these keys do nothing but show the unlock badge, as back does.
        if (screenLocked && (digit >= 0 || keyCode in intArrayOf(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_MENU))) {
            showBadge()
            return true
        }
        if (digit >= 0) {
            // Each new digit cancels the pending switch, so "1", "2" within 1.5 s becomes one
            // request for channel 12; a third digit switches at once.
            channelDigitBuffer.append(digit)
            binding.channelHint.text = channelDigitBuffer
            binding.channelHint.visibility = View.VISIBLE
            digitJob?.cancel()
            val typed = channelDigitBuffer.toString()
            digitJob = lifecycleScope.launch { switchChannelTask(if (typed.length >= 3) 0L else 1500L, this@MainActivity, typed) }
            return true
        }
        // Captured before the channel keys, but only the d-pad section below uses it.
        val panelOpen = sidePanelVisible || rightPanelVisible || playerControlsVisible || overlayOpen
        when (keyCode) {
            // Channel keys and menu work even with panels open; the screen lock was already
            // checked above.
            KeyEvent.KEYCODE_CHANNEL_UP -> { switchChannel(1); return true }
            KeyEvent.KEYCODE_CHANNEL_DOWN -> { switchChannel(-1); return true }
            KeyEvent.KEYCODE_MENU -> { showPlayerControls(); return true }
        }
        if (!panelOpen && !screenLocked) {
            when (keyCode) {
                // The d-pad switches channels only with nothing open; otherwise the key falls
                // through to the default handling for focus movement.
                KeyEvent.KEYCODE_DPAD_UP -> { switchChannel(-1); return true }
                KeyEvent.KEYCODE_DPAD_DOWN -> { switchChannel(1); return true }
                KeyEvent.KEYCODE_DPAD_LEFT -> { showSidePanel(); return true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { showChannelPanel(); return true }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    showInfoBar()
                    showPlayerControls()
                    return true
                }
            }
        }
        // Keys not handled here, including d-pad keys while a panel is open, go to the default
        // handling.
        return super.onKeyDown(keyCode, event)
    }

    /** Back: closes what is open, innermost first; with nothing open it leaves. */
    fun onBackPressedAction() {
        when {
            // The lock is checked first, so back never closes anything or leaves while locked.
            screenLocked -> showBadge()
            sidePanelVisible || rightPanelVisible -> hideAllPanels()
            playerControlsVisible -> hideOverlays()
            infoBarVisible -> hideInfoBar()
            else -> finish()
        }
    }

    companion object {
        /** Asks focus for the view; false when it could not take it (not laid out, hidden, or null). */
        @JvmStatic
        fun requestFocusCompat(view: View?): Boolean = view != null && view.requestFocus()

        /**
         * These bridges let Java code call the suspend functions: the result is either the
         * finished value or COROUTINE_SUSPENDED, and in that case the given continuation is
         * resumed when the work completes.
         */
        @JvmStatic
        fun loadEpgData(activity: MainActivity, continuation: Continuation<Unit>): Any? =
            (suspend { activity.loadEpgData() }).startCoroutineUninterceptedOrReturn(continuation)

        @JvmStatic
        fun fetchChannelList(activity: MainActivity, dismissSplashOnDone: Boolean, continuation: Continuation<Unit>): Any? =
            (suspend { activity.fetchChannelList(dismissSplashOnDone) }).startCoroutineUninterceptedOrReturn(continuation)

        @JvmStatic
        fun refreshVipStatus(activity: MainActivity, continuation: Continuation<Unit>): Any? =
            (suspend { activity.refreshVipStatus() }).startCoroutineUninterceptedOrReturn(continuation)
    }
}
