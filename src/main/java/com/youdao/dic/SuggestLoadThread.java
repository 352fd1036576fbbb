/*
 * Fetches up to 10 suggestions for the trimmed input text and shows them as a multiple-choice
 * group on the owner form. The results are applied under the owner's lock, and only if this thread
 * is still the owner's current search thread, so a stale request drops its list. Any exception is
 * logged and the form is left as it was.
 */
package com.youdao.dic;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

final class SuggestLoadThread extends Thread {
	private final WordInputForm owner; 
	SuggestLoadThread(WordInputForm owner){
		this.owner = owner;
	}
	public final void run() {
		try {
			String word = owner.inputField.getString().trim();
			WordInputForm.getLogger().log("Start get suggest of " + word);
			String[] result = owner.engine.fetchSuggestions(word, 10);
			WordInputForm.getLogger().log("Finish get suggest of word = " + word + "size = " + result.length);
			synchronized (WordInputForm.getLock(owner)) {
				// a newer suggestion request has replaced this one
				if (Thread.currentThread() != WordInputForm.getSearchThread(owner)) {
					return;
				}
				// old ends as the index of the last non-null entry. For example, [a, b, null, ...]
				// gives 1, so two items are shown.
				int old = -1;
				for (int i = 0; i < result.length; i++) {
					if (result[i] != null) old = i;
				}
				if (old != -1) {
					String [] newre = new String [old+1];
					System.arraycopy(result, 0, newre, 0, newre.length);
					if (owner.choices == null) {
						owner.choices = new ChoiceGroup(null, Choice.MULTIPLE, newre, null); 
					} else {
						owner.choices.deleteAll();
						for (int i = 0; i < newre.length; i++) {
							owner.choices.append(newre[i], null);
						}
					}
					// The group replaces item 1 if the form already has more than one item;
					// otherwise it is appended, so it sits second.
					if (((Form)owner).size() > 1) {
						((Form)owner).set(1, owner.choices);
					} else {
						((Form)owner).append(owner.choices);
					}
				}
			}
		} catch (Exception e) {
			WordInputForm.getLogger().log("Exception in itemState " + e.toString());
		}
	}
}
