/*
 * Shows a star rating question and records the chosen number of stars as the question's answer.
 * newInstance packs the question and a container-height flag into the arguments, and onCreate
 * reads them back. initViews registers this fragment on the rating view, and onViewCreated shows
 * the title and restores any saved rating. Changes made by the user are written to the question as
 * a whole-number string and passed to the listener.
 */
package com.instabug.survey.ui.survey.starrating;

import android.os.Bundle;
import android.view.View;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.custom.RatingAbstractView;
import com.instabug.survey.ui.survey.SurveyFragment;
import com.instabug.survey.ui.survey.SurveyListener;

public abstract class StarRatingSurveyFragment extends SurveyFragment implements RatingAbstractView.OnRatingChangeListener {

	protected RatingAbstractView ratingBar;

	public static StarRatingSurveyFragment newInstance(boolean shouldChangeContainerHeight, Question question, SurveyListener listener){
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		bundle.putSerializable("should_change_container_height", shouldChangeContainerHeight);
		StarRatingQuestionFragment fragment = new StarRatingQuestionFragment();
		fragment.setArguments(bundle);
		fragment.setListener(listener);
		return fragment;
	}

	/**
	 * Formats the question text before it is shown; returns it unchanged by default.
	 * @param questionText the question text
	 * @return String the formatted question text
	 */
	protected String formatText(String questionText) {
		return questionText;
	}

	@Override
	public String getAnswer() {
		// Reads the live rating view, not the question, and drops any fraction: a rating of 3.5
		// gives "3".
		return ratingBar != null ? (int) ratingBar.getRating() + "" : null;
	}

	@Override
	protected int getLayout() {
		return R.layout.instabug_star_rating_question;
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		super.initViews(view, savedInstanceState);
		ratingBar = view.findViewById(R.id.ib_ratingbar);

		if (ratingBar != null) {
			ratingBar.setOnRatingBarChangeListener(this);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		if (getArguments() != null ) {
			question = (Question) getArguments().getSerializable("question");
			survey = (Survey) getArguments().getSerializable("survey");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindQuestion(question);
	}

	private void applyRating(Question question) {
		if (question.getAnswer() != null && !question.getAnswer().isEmpty()) {
			if (ratingBar != null) {
				// Example: a saved answer of "4" sets a rating of 4.0.
				ratingBar.setRating(Float.valueOf(question.getAnswer()), false);
			}
		}
	}

	protected void bindQuestion(Question question) {
		if (questionView != null && question != null) {
			// The saved rating is only restored when the question has a title.
			if (question.getTitle() != null) {
				questionView.setText(formatText(question.getTitle()));
				applyRating(question);
			}
		}
	}

	@Override
	public void onRatingChanged(RatingAbstractView ratingView, float score, boolean fromUser) {
		// A restored rating (not from the user) is the answer already kept: nothing to report.
		if (question == null || !fromUser) {
			return;
		}
		// Ratings below 1 clear the answer. Example: 2.7 is stored as "2" and 0.5 as null. The
		// listener is notified in both cases.
		question.setAnswer(score >= 1 ? (int)score + "" : null);
		if (listener != null) {
			listener.onStarRatingAnswered(question);
		}
	}


}
