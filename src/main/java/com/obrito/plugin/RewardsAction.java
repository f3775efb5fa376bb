/*
 * Two actions on the rewards screen, each pairing a title string, a config key for its button
 * label and the id of its button view.
 */
package com.obrito.plugin;

public enum RewardsAction {
    PAST_REWARDS("view past rewards", "pastRewardsButtonLabel", R.id.pastRewardsButton),
    PROGRAM_DETAILS("view rewards program details", "rewardsProgramDetailButtonLabel", R.id.rewardProgramDetailsButton);

    public String title;
    public String buttonLabel;
    public int buttonId;

    RewardsAction(String title, String buttonLabel, int buttonId) {
        this.title = title;
        this.buttonLabel = buttonLabel;
        this.buttonId = buttonId;
    }

    public String getButtonLabel() {
        return this.buttonLabel;
    }

    public int getButtonId() {
        return buttonId;
    }

    public String getTitle() {
        return title;
    }
}
