/*
 * Help screen with a tutorial shortcut and two expandable lists, instructions and questions. Each
 * list is backed by a SettingsExpandableAdapter built from a list of titles and a map from each
 * title to its detail lines. The instruction data starts empty and nothing is added to it, so that
 * list has no groups. The question data pairs thirteen string-resource titles with one answer
 * each. Both lists share expandedGroup, and each expand listener collapses that index in both
 * lists, so opening a group closes the one opened before.
 */
package com.lorbevik.client.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.lorbevik.client.R;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpActivity extends BaseActivity {

    private SettingsExpandableAdapter instructionAdapter;
    /**
     * Keyed by the title text, so two titles with equal text would share one entry.
     */
    private HashMap<String, List<String>> instructionDetails;
    private List<String> instructionTitles;
    private ExpandableListView instructionsList;

    private SettingsExpandableAdapter questionAdapter;
    private HashMap<String, List<String>> questionDetails;
    private List<String> questionTitles;
    private ExpandableListView questionsList;

    /**
     * Index of the last expanded group, or -1 before any. It stores only an index, not which list
     * the group came from, so the listeners collapse that index in both lists.
     */
    private int expandedGroup = -1;

    public static Intent getHelpIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        RelativeLayout welcomeMessageRl = (RelativeLayout) findViewById(R.id.welcome_message_rl);
        AppUtils.applyTouchHighlight(welcomeMessageRl);
        welcomeMessageRl.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Opens the tutorial through ActivityNavigator with both flags false.
                ActivityNavigator.openTutorial(HelpActivity.this, false, false);
            }
        });

        instructionsList = (ExpandableListView) findViewById(R.id.instructionslvExp);
        // Must run before the adapter is built, because the adapter receives the fields this
        // method fills.
        initInstructions();
        instructionAdapter = new SettingsExpandableAdapter(this, instructionTitles, instructionDetails);
        instructionsList.setAdapter(instructionAdapter);
        instructionsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Keep only one group open across both lists
                if (expandedGroup != -1 && i != expandedGroup) {
                    instructionsList.collapseGroup(expandedGroup);
                    questionsList.collapseGroup(expandedGroup);
                }
                // Example: with question group 2 open, expanding group 5 collapses group 2 and
                // stores 5. Expanding group 2 again while it is stored skips the collapse.
                expandedGroup = i;

            }
        });

        // Does nothing, so expandedGroup still holds a group the user has closed; the next expand
        // collapses it again, which has no visible effect.
        instructionsList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
            }
        });


        questionsList = (ExpandableListView) findViewById(R.id.questionslvExp);
        initQuestions();
        questionAdapter = new SettingsExpandableAdapter(this, questionTitles, questionDetails);
        questionsList.setAdapter(questionAdapter);
        questionsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Same rule as the instruction listener, with the two collapse calls in the
                // opposite order.
                if (expandedGroup != -1 && i != expandedGroup) {
                    questionsList.collapseGroup(expandedGroup);
                    instructionsList.collapseGroup(expandedGroup);
                }
                expandedGroup = i;

            }
        });

        questionsList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
            }
        });

        (findViewById(R.id.backButton)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
    }

    /**
     * Leaves both collections empty, so the instruction list shows no groups.
     */
    private void initInstructions() {
        instructionTitles = new ArrayList<>();
        instructionDetails = new HashMap<>();

    }

    private void initQuestions() {

        questionTitles = new ArrayList<>();
        questionDetails = new HashMap<>();


        // The order of these adds decides the group order on screen and the indexes used for the
        // map below.
        questionTitles.add(getString(R.string.whats_midara));
        questionTitles.add(getString(R.string.advantages_midara));
        questionTitles.add(getString(R.string.cost_midara));
        questionTitles.add(getString(R.string.max_cards));
        questionTitles.add(getString(R.string.how_use_midara));
        questionTitles.add(getString(R.string.new_cards));
        questionTitles.add(getString(R.string.where_use_midara));
        questionTitles.add(getString(R.string.need_use_midara));
        questionTitles.add(getString(R.string.what_do));
        questionTitles.add(getString(R.string.refer_midara));
        questionTitles.add(getString(R.string.deadline_cards));
        questionTitles.add(getString(R.string.lost_phone));
        questionTitles.add(getString(R.string.delete_midara));


        // Each answer is a one-element list, so each question expands to a single child row.
        List<String> whatsMidara = new ArrayList<>();
        whatsMidara.add(getString(R.string.whats_midara_answer));

        List<String> advantages = new ArrayList<>();
        advantages.add(getString(R.string.advantages_midara_answer));

        List<String> cost = new ArrayList<>();
        cost.add(getString(R.string.cost_midara_answer));

        List<String> maxCards = new ArrayList<>();
        maxCards.add(getString(R.string.max_cards_answer));

        List<String> howToUse = new ArrayList<>();
        howToUse.add(getString(R.string.how_use_midara_answer));

        List<String> newCards = new ArrayList<>();
        newCards.add(getString(R.string.new_cards_answer));

        List<String> where = new ArrayList<>();
        where.add(getString(R.string.where_use_midara_answer));

        List<String> need = new ArrayList<>();
        need.add(getString(R.string.need_use_midara_answer));

        List<String> what = new ArrayList<>();
        what.add(getString(R.string.what_do_answer));

        List<String> refer = new ArrayList<>();
        refer.add(getString(R.string.refer_midara_answer));

        List<String> deadline = new ArrayList<>();
        deadline.add(getString(R.string.deadline_cards_answer));

        List<String> lost = new ArrayList<>();
        lost.add(getString(R.string.lost_phone_answer));

        List<String> deleteMidara = new ArrayList<>();
        deleteMidara.add(getString(R.string.delete_midara_answer));


        // Keys are taken from questionTitles by position. Reordering the title adds without
        // changing these indexes would pair titles with the wrong answers.
        questionDetails.put(questionTitles.get(0), whatsMidara);
        questionDetails.put(questionTitles.get(1), advantages);
        questionDetails.put(questionTitles.get(2), cost);
        questionDetails.put(questionTitles.get(3), maxCards);
        questionDetails.put(questionTitles.get(4), howToUse);
        questionDetails.put(questionTitles.get(5), newCards);
        questionDetails.put(questionTitles.get(6), where);
        questionDetails.put(questionTitles.get(7), need);
        questionDetails.put(questionTitles.get(8), what);
        questionDetails.put(questionTitles.get(9), refer);
        questionDetails.put(questionTitles.get(10), deadline);
        questionDetails.put(questionTitles.get(11), lost);
        questionDetails.put(questionTitles.get(12), deleteMidara);

    }
}
