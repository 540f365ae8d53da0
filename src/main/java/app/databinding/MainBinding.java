/*
 * View binding of layout activity_main (the main screen), written by hand in the form view binding
 * generates: public final fields for the views and inflate/bind that fail on a missing view. The
 * code refers to it as MainBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.calretec.jptv.R;

/**
 * Looks up each view of the main screen once, by id, and keeps it in a field so callers need no
 * findViewById of their own. bind walks IDS in order, stops at the first id it cannot find, and
 * passes the filled array to the private constructor, which casts each slot into the field at the
 * same position. inflate only adds the inflation and the optional attaching before handing the
 * root to bind. IDS and the constructor's assignments must keep the same order and length, because
 * the array index is the only link between an id and its field.
 */
public final class MainBinding {
    /**
     * The layout's top view, cast in bind; getRoot returns it.
     */
    public final FrameLayout root;
    public final PlayerView playerView;
    public final View touchLayer;
    public final LinearLayout subtitleContainer;
    public final TextView subtitleJa;
    public final TextView subtitleVi;
    public final LinearLayout topBar;
    public final TextView clockTop;
    /**
     * Filled from R.id.vipStatusBadge, the only field whose name differs from its id.
     */
    public final TextView vipBadge;
    public final TextView menuButton;
    public final LinearLayout statusContainer;
    public final TextView statusChannelText;
    public final TextView statusMessageText;
    public final LinearLayout overlayLayout;
    public final ImageView overlayIcon;
    public final TextView overlayText;
    public final ProgressBar overlayProgress;
    public final TextView channelHint;
    public final TextView lockBadge;
    public final LinearLayout bottomBanner;
    public final TextView infoNumber;
    public final TextView infoName;
    public final TextView infoFavorite;
    public final TextView infoProgram;
    public final TextView infoDetails;
    public final LinearLayout panel;
    public final TextView btnChannels;
    public final TextView btnPrev;
    public final FrameLayout defaultFocusView;
    public final ImageView playPauseIcon;
    public final TextView btnNext;
    public final FrameLayout btnResize;
    public final ImageView resizeIcon;
    public final TextView btnPip;
    public final TextView btnLock;
    public final TextView btnSubtitle;
    public final TextView btnChannelPanel;
    public final TextView favoriteButton;
    public final TextView btnSettings;
    public final TextView btnInfo;
    public final LinearLayout sidePanel;
    public final RecyclerView categoryList;
    public final RecyclerView channelList;
    public final TextView clockBottom;
    public final TextView btnVip;
    public final TextView btnCloseSide;
    public final LinearLayout rightPanel;
    public final TextView epgTitle;
    public final TextView epgStatus;
    public final RecyclerView epgList;
    public final LinearLayout optionsContainer;
    public final TextView btnLangVi;
    public final TextView btnLangRm;
    public final TextView btnLangJa;
    public final TextView optionsButton;
    public final TextView splash;

    /**
     * i advances once per assignment, so the field at position n takes v[n]: playerView is slot 0
     * and splash is slot 54, matching the 55 entries of IDS. A view of the wrong class fails here
     * with ClassCastException, not in bind's null check.
     */
    private MainBinding(FrameLayout root, View[] v) {
        this.root = root;
        int i = 0;
        // Every slot is non-null by the time it gets here, because bind throws before construction
        // when any lookup comes back empty.
        playerView = (PlayerView) v[i++];
        // Kept as a plain View with no cast, so any view class at this id is accepted.
        touchLayer = v[i++];
        subtitleContainer = (LinearLayout) v[i++];
        subtitleJa = (TextView) v[i++];
        subtitleVi = (TextView) v[i++];
        topBar = (LinearLayout) v[i++];
        clockTop = (TextView) v[i++];
        vipBadge = (TextView) v[i++];
        menuButton = (TextView) v[i++];
        statusContainer = (LinearLayout) v[i++];
        statusChannelText = (TextView) v[i++];
        statusMessageText = (TextView) v[i++];
        overlayLayout = (LinearLayout) v[i++];
        overlayIcon = (ImageView) v[i++];
        overlayText = (TextView) v[i++];
        overlayProgress = (ProgressBar) v[i++];
        channelHint = (TextView) v[i++];
        lockBadge = (TextView) v[i++];
        bottomBanner = (LinearLayout) v[i++];
        infoNumber = (TextView) v[i++];
        infoName = (TextView) v[i++];
        infoFavorite = (TextView) v[i++];
        infoProgram = (TextView) v[i++];
        infoDetails = (TextView) v[i++];
        panel = (LinearLayout) v[i++];
        btnChannels = (TextView) v[i++];
        btnPrev = (TextView) v[i++];
        defaultFocusView = (FrameLayout) v[i++];
        playPauseIcon = (ImageView) v[i++];
        btnNext = (TextView) v[i++];
        btnResize = (FrameLayout) v[i++];
        resizeIcon = (ImageView) v[i++];
        btnPip = (TextView) v[i++];
        btnLock = (TextView) v[i++];
        btnSubtitle = (TextView) v[i++];
        btnChannelPanel = (TextView) v[i++];
        favoriteButton = (TextView) v[i++];
        btnSettings = (TextView) v[i++];
        btnInfo = (TextView) v[i++];
        sidePanel = (LinearLayout) v[i++];
        categoryList = (RecyclerView) v[i++];
        channelList = (RecyclerView) v[i++];
        clockBottom = (TextView) v[i++];
        btnVip = (TextView) v[i++];
        btnCloseSide = (TextView) v[i++];
        rightPanel = (LinearLayout) v[i++];
        epgTitle = (TextView) v[i++];
        epgStatus = (TextView) v[i++];
        epgList = (RecyclerView) v[i++];
        optionsContainer = (LinearLayout) v[i++];
        btnLangVi = (TextView) v[i++];
        btnLangRm = (TextView) v[i++];
        btnLangJa = (TextView) v[i++];
        optionsButton = (TextView) v[i++];
        splash = (TextView) v[i++];
    }

    /**
     * Adding an id here without an assignment at the same place in the constructor moves every
     * later field onto the wrong view. That usually shows up as a ClassCastException, or, when the
     * classes happen to match, as a field silently holding a neighbouring view.
     */
    private static final int[] IDS = {
        R.id.playerView, R.id.touchLayer, R.id.subtitleContainer, R.id.subtitleJa, R.id.subtitleVi,
        R.id.topBar, R.id.clockTop, R.id.vipStatusBadge, R.id.menuButton, R.id.statusContainer,
        R.id.statusChannelText, R.id.statusMessageText, R.id.overlayLayout, R.id.overlayIcon,
        R.id.overlayText, R.id.overlayProgress, R.id.channelHint, R.id.lockBadge, R.id.bottomBanner,
        R.id.infoNumber, R.id.infoName, R.id.infoFavorite, R.id.infoProgram, R.id.infoDetails,
        R.id.panel, R.id.btnChannels, R.id.btnPrev, R.id.defaultFocusView, R.id.playPauseIcon,
        R.id.btnNext, R.id.btnResize, R.id.resizeIcon, R.id.btnPip, R.id.btnLock, R.id.btnSubtitle,
        R.id.btnChannelPanel, R.id.favoriteButton, R.id.btnSettings, R.id.btnInfo, R.id.sidePanel,
        R.id.categoryList, R.id.channelList, R.id.clockBottom, R.id.btnVip, R.id.btnCloseSide,
        R.id.rightPanel, R.id.epgTitle, R.id.epgStatus, R.id.epgList, R.id.optionsContainer, R.id.btnLangVi, R.id.btnLangRm,
        R.id.btnLangJa,         R.id.optionsButton, R.id.splash,
    };

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and leaves the root unattached.
     */
    public static MainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so LayoutInflater returns the layout's own root rather
        // than the parent, and parent only supplies layout params. The root is added by hand below
        // when asked. attachToParent true with a null parent throws NullPointerException at
        // addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainBinding bind(View rootView) {
        // One slot per id, so the array length equals IDS.length.
        View[] views = new View[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            // findViewById searches rootView itself and all of its descendants, so nesting depth
            // in the layout does not matter.
            views[i] = rootView.findViewById(IDS[i]);
            if (views[i] == null) {
                // The message carries the id's full resource name, which names the missing view in
                // the layout rather than a bare number.
                String resourceName = rootView.getResources().getResourceName(IDS[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        }
        // Assumes the top element of the layout is a FrameLayout; bind on any other view fails
        // with ClassCastException here.
        return new MainBinding((FrameLayout) rootView, views);
    }
}
