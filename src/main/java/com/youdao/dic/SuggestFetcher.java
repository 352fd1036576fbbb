/*
 * Asks the dictionary for suggestions for the trimmed input with a limit of 10, on a background
 * thread. It shows them as a multiple-choice group at item 1 of the search form. Results are
 * applied under the form's lock and only while this thread is still the form's query thread, so a
 * newer query thread wins. Any exception is only logged.
 */
package com.youdao.dic;

import javax.microedition.lcdui.ChoiceGroup;

final class SuggestFetcher extends Thread {

	SuggestFetcher(SearchForm searchform)
	{
		screen = searchform;
	}

	public final void run()
	{
		try
		{
			String word = screen.inputField.getString().trim();
			SearchForm.getLog().log((new StringBuffer()).append("Start get suggest of ").append(word).toString());
			String suggestions[] = screen.dictionary.fetchSuggestions(word, 10);
			SearchForm.getLog().log((new StringBuffer()).append("Finish get suggest of word = ").append(word).append("size = ").append(suggestions.length).toString());
			synchronized (SearchForm.getLock(screen))
			{
				// a newer query thread has replaced this one
				if(Thread.currentThread() != SearchForm.getQueryThread(screen))
					return;
				int len = -1;
				// len ends as the last non-null index; for example {a, b, null, null} gives 1, so
				// two suggestions are shown.
				for(int i = 0; i < suggestions.length; i++)
					if(suggestions[i] != null)
						len = i;

				if(len != -1)
				{
					String shown[] = new String[len + 1];
					System.arraycopy(suggestions, 0, shown, 0, shown.length);
					if(screen.choices == null)
					{
						screen.choices = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, shown, null);
					} else
					{
						screen.choices.deleteAll();
						for(int j = 0; j < shown.length; j++)
							screen.choices.append(shown[j], null);

					}
					// The group replaces item 1 when the form already has more than one item;
					// otherwise it is appended.
					if(screen.size() > 1)
						screen.set(1, screen.choices);
					else
						screen.append(screen.choices);
				}
			}
		}
		catch(Exception exception)
		{
			SearchForm.getLog().log((new StringBuffer()).append("Exception in itemState ").append(exception.toString()).toString());
		}
	}

	private final SearchForm screen;
}
