/*
 * Makes a fixed set of buttons act as a single-choice group through each button's selected state,
 * with lookup and selection by instance or by index.
 */
package com.syvito.ui;

import android.widget.Button;

import com.syvito.helper.LogHelper;

public class UIButtonGroup {

	Button[] buttons;
	
	public UIButtonGroup(Button ... _buttons) {
		buttons = _buttons;
	}
	
	public int getSelectedIndex() {
		int index = 0;
		for (Button button : buttons) {
			if (button.isSelected())
				return index;
			index++;
		}
		return -1;
	}
	
	
	public Button getSelectedButton() {
		for (Button button : buttons) {
			if (button.isSelected())
				return button;
		}
		return null;
	}
	
	
	public boolean select(Button _button) {
		
		boolean changed = false;
		for (Button button : buttons) {
			// Buttons are matched by identity. Passing a button outside the group, or null, clears
			// every selection, and the result is true only if something had been selected.
			boolean new_selected = button == _button ? true : false;
			
			if (button.isSelected() != new_selected) {
				button.setSelected(new_selected);
				changed = true;
			}
			
			LogHelper.debug(false, this, "_button=", _button, "button=", button, "new_selected=", new_selected);
		}
		
		return changed;
	}
	
	public boolean select(int index) {
		// An out-of-range index changes nothing and returns false.
		if (index >= 0 && index < buttons.length) {
			return select(buttons[index]);
		}
		return false;
	}
}
