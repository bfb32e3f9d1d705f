package com.norsalix.schoolteacher;

import android.view.View;

/**
 * Click listener that passes the four strings and the flag captured at construction, plus the
 * clicked view, to OnlineQuizQuestions.handleClick.
 */
public final class OnlineQuizQuestionsClickListener implements View.OnClickListener {
	private final OnlineQuizQuestions questions;

    private final String firstArg;

    private final String secondArg;

    private final String thirdArg;

    private final String fourthArg;

    private final boolean flag;
	public OnlineQuizQuestionsClickListener(final OnlineQuizQuestions questions, final String first, final String second, final String third, final String fourth, final boolean flag) {
		super();
		this.questions = questions;
		firstArg = first;
		secondArg = second;
		thirdArg = third;
		fourthArg = fourth;
		this.flag = flag;
	}

	@Override
	public final void onClick(View view) {
		questions.handleClick(firstArg, secondArg, thirdArg, fourthArg, flag, view);
	}


}
