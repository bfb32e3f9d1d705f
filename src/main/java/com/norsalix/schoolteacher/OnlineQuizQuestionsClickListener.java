/*
 * Forwards each click to OnlineQuizQuestions.handleClick together with the start, end, title,
 * description and negative flag fixed at construction, so one listener instance carries one set of
 * values and adds the clicked view as the last argument.
 */
package com.norsalix.schoolteacher;

import android.view.View;

public final class OnlineQuizQuestionsClickListener implements View.OnClickListener {
	private final OnlineQuizQuestions questions;

    private final String start;

    private final String end;

    private final String title;

    private final String description;

    private final boolean negative;
	public OnlineQuizQuestionsClickListener(final OnlineQuizQuestions questions, final String start, final String end, final String title, final String description, final boolean negative) {
		super();
		this.questions = questions;
		this.start = start;
		this.end = end;
		this.title = title;
		this.description = description;
		this.negative = negative;
	}

	@Override
	public final void onClick(View view) {
		questions.handleClick(start, end, title, description, negative, view);
	}


}
