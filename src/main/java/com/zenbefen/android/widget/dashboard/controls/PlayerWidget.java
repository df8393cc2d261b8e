/*
 * Binds a player widget with play/pause, previous and next buttons. onBind creates one click
 * listener per view for all three buttons and stores it in a view tag. setListener and onAfterBind
 * retrieve the listener through that tag to give it the action listener and the current Player.
 * onRecycle clears the player so later clicks do nothing. Clicks become write actions carrying
 * "play", "stop", "prev" or "next".
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;

/**
 * An adapter for Player widget.
 */
public class PlayerWidget extends BaseWidgetAdapter {

    public PlayerWidget() {
        super(AppResources.LayoutIds.control_player);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        // The project id is fixed at bind time, so every action from this view carries the id of
        // the project it was bound for.
        PlayerClickListener listener = new PlayerClickListener(project.getId());

        View temp = view.findViewById(AppResources.ViewIds.action_playpause);
        temp.setOnClickListener(listener);
        temp = view.findViewById(AppResources.ViewIds.action_previous);
        temp.setOnClickListener(listener);
        temp = view.findViewById(AppResources.ViewIds.action_next);
        temp.setOnClickListener(listener);

        // This tag is the only route from the view back to its listener. setListener, onAfterBind
        // and onRecycle all depend on it.
        view.setTag(AppResources.ViewIds.tag_button_listener, listener);
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        PlayerStyle playerStyle = appTheme.widget.player;
        TextStyle textStyle = appTheme.getTextStyle(playerStyle.nameTextStyle);
        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.ViewIds.value), appTheme, textStyle);

        ImageView imageView = (ImageView) view.findViewById(AppResources.ViewIds.action_playpause);
        // SRC_IN recolors the icons to the theme's colors. The play button has its own color, and
        // the previous and next buttons share the skip color.
        imageView.setColorFilter(appTheme.parseColor(playerStyle.playButtonColor), PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) view.findViewById(AppResources.ViewIds.action_previous);
        imageView.setColorFilter(appTheme.parseColor(playerStyle.skipButtonColor), PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) view.findViewById(AppResources.ViewIds.action_next);
        imageView.setColorFilter(appTheme.parseColor(playerStyle.skipButtonColor), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onRecycle(View view) {
        // The listener is cleared but stays attached to the buttons, so a rebind installs a new
        // one.
        Object tag = view.getTag(AppResources.ViewIds.tag_button_listener);

        if
                (tag instanceof PlayerClickListener) {
            ((PlayerClickListener) tag).clear();
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        Player player = (Player) widget;

        TextView textView = (TextView) view.findViewById(AppResources.ViewIds.value);
        textView.setText(player.getLabel());

        ImageView playButton = (ImageView) view.findViewById(AppResources.ViewIds.action_playpause);
        // The button shows the stop icon while playing and the play icon otherwise, matching the
        // toggle in onClick.
        if (player.isOnPlay()) {
            playButton.setImageResource(AppResources.DrawableIds.btn_stop);
        } else {
            playButton.setImageResource(AppResources.DrawableIds.btn_play);
        }

        Object tag = view.getTag(AppResources.ViewIds.tag_button_listener);
        // Until this runs after a bind, the listener has no player and every click returns early.
        if (tag instanceof PlayerClickListener) {
            ((PlayerClickListener) tag).setPlayer(player);
        }
    }

    @Override
    public void setListener(View view, WidgetActionListener listener) {
        super.setListener(view, listener);
        // This only works once onBind has stored the listener tag. Before that, the action
        // listener is dropped.
        Object tag = view.getTag(AppResources.ViewIds.tag_button_listener);
        if
                (tag instanceof PlayerClickListener) {
            ((PlayerClickListener) tag).setActionListener(listener);
        }
    }

    private final class PlayerClickListener implements View.OnClickListener {

        private Player player;
        private final int projectId;
        private WidgetActionListener actionListener;

        PlayerClickListener(int projectId) {
            this.projectId = projectId;
        }

        /**
         * Only the player is cleared. The project id and the action listener stay.
         */
        public void clear() {
            this.player = null;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == AppResources.ViewIds.action_playpause) {
                if (player == null) {
                    return;
                }
                // Play state and icon change locally even when no pin or action listener exists,
                // so the display can change without anything being sent.
                boolean toBePlayed = !player.isOnPlay();

                player.setOnPlay(toBePlayed);

                ImageView playButton = (ImageView) view;
                if (toBePlayed) {
                    playButton.setImageResource(AppResources.DrawableIds.btn_stop);
                } else {
                    playButton.setImageResource(AppResources.DrawableIds.btn_play);
                }
                //creating command
                if (player.getUiPin() != null) {
                    if (actionListener != null) {
                        // "play" is sent when the player is now playing, and "stop" when it has
                        // just been stopped.
                        actionListener.onServerAction(new WriteValueAction(player,
                                toBePlayed ? "play" : "stop", projectId));
                    }
                }
            } else if (id == AppResources.ViewIds.action_previous) {
                if (player == null) {
                    return;
                }
                //creating command
                if (player.getUiPin() != null) {
                    if (actionListener != null) {
                        // Previous and next send a command without changing any local state.
                        actionListener.onServerAction(new WriteValueAction(player, "prev", projectId));
                    }
                }
            } else if (id == AppResources.ViewIds.action_next) {
                if (player == null) {
                    return;
                }
                //creating command
                if (player.getUiPin() != null) {
                    if (actionListener != null) {
                        actionListener.onServerAction(new WriteValueAction(player, "next", projectId));
                    }
                }
            }
        }

    }

}
