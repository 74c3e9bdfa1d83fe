/*
 * Hosts a course list with two drop-down filters: a kind panel of radio buttons in table rows and
 * a sort panel in a radio group, each opened by its own checkbox header. Picking a kind or a sort
 * stores it in mType or mSortType, relabels and closes the header, and calls onRefresh on the
 * child CourseListFragment. That fragment reads the choice back through getType and getSortType.
 * onCheckedChanged keeps the two headers mutually exclusive and drives panel visibility, the
 * outside view and header backgrounds. At view creation an intent extra picks which kind button is
 * clicked first, and that click starts the first load.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    /**
     * Headers that open the kind and sort panels; a checked box means its panel is open.
     */
    private CheckBox courseKindCheckBox;
    private CheckBox courseSortCheckBox;

    /**
     * Tappable rows around the checkboxes; clicking one toggles its checkbox, and its background
     * turns gray while its panel is open.
     */
    private LinearLayout courseKindItem;
    private LinearLayout courseSortItem;
    private TableLayout filterContentView;
    private RadioGroup sortView;
    /**
     * Visible only while a panel is open; a tap on it closes both panels.
     */
    private View outsideView;
    /**
     * Child list fragment declared in the layout; it is refreshed after each kind or sort choice.
     */
    private CourseListFragment courseListFragment;
    /**
     * Category value sent with the list request; 0 when the pressed kind button matches none of
     * the known ids.
     */
    private int mType;
    /**
     * Current sort order, NEWEST until a sort button is clicked.
     */
    private Task.OrderType mSortType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.course_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        courseListFragment = (CourseListFragment) getChildFragmentManager()
                .findFragmentById(R.id.courseListFragment);
        courseKindCheckBox = (CheckBox) view.findViewById(R.id.courseKindCheckBox);
        courseSortCheckBox = (CheckBox) view.findViewById(R.id.courseSortCheckBox);
        courseKindItem = (LinearLayout) view.findViewById(R.id.courseKindItem);
        courseSortItem = (LinearLayout) view.findViewById(R.id.courseSortItem);
        filterContentView = (TableLayout) view.findViewById(R.id.filterContentView);
        // All three overlays start hidden; onCheckedChanged shows them when a header is checked.
        filterContentView.setVisibility(View.GONE);
        sortView = (RadioGroup) view.findViewById(R.id.sortView);
        sortView.setVisibility(View.GONE);
        outsideView = view.findViewById(R.id.outsideView);
        outsideView.setVisibility(View.GONE);

        outsideView.setOnClickListener(this);
        courseKindCheckBox.setOnCheckedChangeListener(this);
        courseKindItem.setOnClickListener(this);
        courseSortCheckBox.setOnCheckedChangeListener(this);
        courseSortItem.setOnClickListener(this);

        // Set before any listener can fire, so getSortType has a value for the first refresh.
        mSortType = Task.OrderType.NEWEST;

        // The kind buttons sit in separate TableRows rather than one RadioGroup, so nothing
        // unchecks the others automatically; the click handler below does that by hand.
        final List<RadioButton> radioButtons = findKindRadioButtons();
        for (final RadioButton radioButton : radioButtons)
        {
            radioButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicking an already checked RadioButton leaves it checked, so the handler
                    // also runs when the same choice is clicked again.
                    if (radioButton.isChecked())
                    {
                        for (RadioButton r : radioButtons)
                        {
                            if (r != v)
                            {
                                r.setChecked(false);
                            }
                        }
                        // Copying the label shows the current kind on the header; unchecking the
                        // header fires onCheckedChanged, which hides the panel.
                        courseKindCheckBox.setText(radioButton.getText());
                        courseKindCheckBox.setChecked(false);
                        // Maps the pressed id to a category value, e.g. radioButton3 gives
                        // COURSE_CHRONIC_DISEASE.value, while any other id, such as radioButton0,
                        // gives 0.
                        switch (v.getId())
                        {
                            case R.id.radioButton1:
                                mType = Task.Category3.COURSE_COLD_DISEASE.value;
                                break;
                            case R.id.radioButton2:
                                mType = Task.Category3.COURSE_SKIN_DISEASE.value;
                                break;
                            case R.id.radioButton3:
                                mType = Task.Category3.COURSE_CHRONIC_DISEASE.value;
                                break;
                            case R.id.radioButton4:
                                mType = Task.Category3.COURSE_CHILDREN_DISEASE.value;
                                break;
                            case R.id.radioButton5:
                                mType = Task.Category3.COURSE_GYNECOLOGICAL_DISEASE.value;
                                break;
                            case R.id.radioButton6:
                                mType = Task.Category3.COURSE_FEATURES_DISEASE.value;
                                break;
                            case R.id.radioButton7:
                                mType = Task.Category3.COURSE_DIGESTIVE_SYSTEM.value;
                                break;
                            default:
                                mType = 0;
                                break;
                        }
                        // The list re-reads mType and mSortType through the getters, so both must
                        // be set before this call.
                        courseListFragment.onRefresh();
                    }
                }
            });
        }

        // These buttons are direct children of the RadioGroup, which keeps only one checked, so no
        // manual unchecking is needed here.
        final List<RadioButton> sortTypeRadios = findSortRadioButtons();
        for (final RadioButton radioButton : sortTypeRadios)
        {
            radioButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (radioButton.isChecked())
                    {

                        courseSortCheckBox.setText(radioButton.getText());
                        courseSortCheckBox.setChecked(false);
                        // An unmatched id leaves mSortType as it was.
                        switch (v.getId())
                        {
                            case R.id.sortNewest:
                                mSortType = Task.OrderType.NEWEST;
                                break;
                            case R.id.sortHotest:
                                mSortType = Task.OrderType.HOTEST;
                                break;
                            case R.id.sortRating:
                                mSortType = Task.OrderType.GREATEST;
                                break;
                            default:
                                break;
                        }
                        courseListFragment.onRefresh();
                    }
                }
            });
        }
        // The launching intent may carry a view id under the key "CourseFragment", this class's
        // simple name; -1 when absent.
        Intent it = getActivity().getIntent();
        int id = it.getIntExtra(getClass().getSimpleName(), -1);
        // performClick checks the matching kind button and runs its click listener, so this both
        // preselects a kind and issues the first list request; with no extra, radioButton0 is
        // clicked and the type becomes 0.
        switch (id)
        {
            case R.id.coldCircleView:
                //冬季
                view.findViewById(R.id.radioButton1).performClick();
                break;
            case R.id.skinCircleView:
                // 皮肤科
                view.findViewById(R.id.radioButton2).performClick();
                break;
            case R.id.chronicCircleView:
                //慢性
                view.findViewById(R.id.radioButton3).performClick();
                break;
            case R.id.childrenCircleView:
                //儿科
                view.findViewById(R.id.radioButton4).performClick();
                break;
            case R.id.gynecologicalCircleView:
                //妇科
                view.findViewById(R.id.radioButton5).performClick();
                break;
            case R.id.featuresCircleView:
                //特色
                view.findViewById(R.id.radioButton6).performClick();
                break;
            case R.id.digestiveCircleView:
                //消化
                view.findViewById(R.id.radioButton7).performClick();
                break;
            default:
                view.findViewById(R.id.radioButton0).performClick();
                break;
        }
    }

    /**
     * Gives the host's search view the course hint and makes it non-focusable; the cast requires
     * the host to be a MainActivity.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity != null)
        {
            mainActivity.setupSearchView();
            mainActivity.getSearchView().setHint(R.string.course_search_course_tips);
            mainActivity.getSearchView().setFocusable(false);
        }
    }

    /**
     * Read by CourseListFragment whenever it builds a request.
     */
    public int getType()
    {
        return mType;
    }

    public Task.OrderType getSortType()
    {
        return mSortType;
    }

    /**
     * Header rows toggle their checkbox; the outside view unchecks both, which closes any open
     * panel through onCheckedChanged.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.courseKindItem:
                courseKindCheckBox.toggle();
                break;
            case R.id.courseSortItem:
                courseSortCheckBox.toggle();
                break;
            case R.id.outsideView:
                courseKindCheckBox.setChecked(false);
                courseSortCheckBox.setChecked(false);
                break;
        }
    }

    /**
     * Checking one header closes the other, then visibility and backgrounds are recomputed from
     * both checkboxes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            // The other box's listener is detached while it is unchecked; otherwise, with the sort
            // panel open, checking kind would fire this method for sort, whose case would uncheck
            // kind again and leave both panels closed.
            case R.id.courseKindCheckBox:
                courseSortCheckBox.setOnCheckedChangeListener(null);
                courseSortCheckBox.setChecked(false);
                courseSortCheckBox.setOnCheckedChangeListener(this);
                break;
            case R.id.courseSortCheckBox:
                courseKindCheckBox.setOnCheckedChangeListener(null);
                courseKindCheckBox.setChecked(false);
                courseKindCheckBox.setOnCheckedChangeListener(this);
                break;
        }
        // Derived from both boxes rather than from isChecked, so the result is right whichever box
        // changed.
        filterContentView.setVisibility(courseKindCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        sortView.setVisibility(courseSortCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        outsideView
                .setVisibility(courseKindCheckBox.isChecked() || courseSortCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        // Gray marks the open header and white the closed one.
        courseKindItem.setBackgroundColor(getResources().getColor(
                courseKindCheckBox.isChecked() ? R.color.gray_f3f3f3 : android.R.color.white));
        courseSortItem.setBackgroundColor(getResources().getColor(
                courseSortCheckBox.isChecked() ? R.color.gray_f3f3f3 : android.R.color.white));
    }

    /**
     * Collects only direct RadioButton children of sortView.
     */
    private List<RadioButton> findSortRadioButtons()
    {
        List<RadioButton> result = new ArrayList<RadioButton>();
        int numOfRows = sortView.getChildCount();
        for (int row = 0; row <= numOfRows; row++)
        {
            View view = sortView.getChildAt(row);
            if (view instanceof RadioButton)
            {
                result.add((RadioButton) view);
            }
        }
        return result;
    }

    /**
     * Walks the table two levels deep, collecting RadioButton cells inside each TableRow in row
     * then column order and skipping any other view.
     */
    private List<RadioButton> findKindRadioButtons()
    {
        List<RadioButton> result = new ArrayList<RadioButton>();
        int numOfRows = filterContentView.getChildCount();
        for (int row = 0; row <= numOfRows; row++)
        {
            View view = filterContentView.getChildAt(row);
            if (view instanceof TableRow)
            {
                int numOfColumn = ((TableRow) view).getChildCount();
                for (int column = 0; column <= numOfColumn; column++)
                {
                    View cell = ((TableRow) view).getChildAt(column);
                    if (cell instanceof RadioButton)
                    {
                        result.add((RadioButton) cell);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cancels pending requests of the course task kind once the view is gone.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        api.cancelAll(Task.TaskKind.COURSE);
    }

}
