/*
 * Captures and restores the panel's timer, elapsed time, pending motion, selection and dialog
 * flag.
 */
package com.game.good.acesup;

import java.io.Serializable;

class GameSavePanel implements Serializable{
	private static final long serialVersionUID = 1L;

	GameTimer gameTimer;
	long time;
	MoveInfo motionMoveInfo;
	Card selectedCard;
	int selectedIndex;
	boolean isShowingDialog;

	public void saveData(PanelView panel) {
		// The timer is paused before it is captured and is not resumed here, so saving leaves it
		// paused.
		panel.gameTimer.pause();
		gameTimer = panel.gameTimer;
		time = panel.time;
		motionMoveInfo = panel.motionMoveInfo;
		selectedCard = panel.selectedCard;
		selectedIndex = panel.selectedIndex;
		isShowingDialog = panel.isShowingDialog;
	}
	
	public void loadData(PanelView panel) {
		panel.gameTimer = gameTimer;
		panel.time = time;
		panel.motionMoveInfo = motionMoveInfo;
		panel.selectedCard = selectedCard;
		panel.selectedIndex = selectedIndex;
		panel.isShowingDialog = isShowingDialog;
		// A game end dialog that was open when saved is shown again before the timer resumes.
		if (panel.isShowingDialog) {
			panel.main.vPanel.showGameEndDialogThread();
		}
		panel.main.vPanel.setTitleBar();
		gameTimer.resume();
	}
}
