/*
 * Groups the sicknesses held by the cached SicknessViewModel by their category text, rebuilding
 * whenever that model notifies. Each group takes its id from the first item found in its category,
 * and every grouped item gets that id in groupId. Groups are re-sorted by title on every notify,
 * and the static getGroup searches the cached instance by id.
 */
package com.mibetia.betegseglexikon.data.models;

import android.text.TextUtils;

import com.mibetia.betegseglexikon.data.BetlexGroup;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.utils.StringUtils;

import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

/*
 * Holds the groups list
 */
public class GroupsViewModel extends BaseViewModel<BetlexGroup> implements Observer {
  private Comparator<BetlexGroup> mComparator = new Comparator<BetlexGroup>() {
    @Override
    public int compare(BetlexGroup lhs, BetlexGroup rhs) {
      return StringUtils.compare(lhs.title, rhs.title);
    }
  };

  /**
   * Subscribing here means every later notifyDataSetChanged of the sickness model reruns
   * invalidate on this model.
   */
  public GroupsViewModel() {
    SicknessViewModel sicknessViewModel = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
    sicknessViewModel.addObserver(this);
  }

  /**
   * Groups up the gottent sicknesses.
   */
  @Override
  public void invalidate() {
    clear();
    SicknessViewModel sicknessViewModel = (SicknessViewModel) ViewModelCache.getViewModel(ViewModelCache.SICKNESS_VIEW_MODEL);
    for (int i = 0, c = sicknessViewModel.getCount(); i < c; i++) {
      BetlexItem item = sicknessViewModel.getItem(i);
      // Skips items whose category is empty, null or the text "null" in any case; such items get
      // no group.
      if (!TextUtils.isEmpty(item.category) && !"null".equalsIgnoreCase(item.category)) {
        BetlexGroup group = null;
        // Linear search over the groups built so far; e.g. categories A, B, A give two groups, and
        // the third item joins the first group.
        for (int j = 0; j < getCount(); j++) {
          if (StringUtils.isEquals(item.category, getItem(j).title)) {
            group = getItem(j);
            break;
          }
        }
        if (group == null) {
          group = new BetlexGroup();
          // The id is borrowed from the first item of the category; e.g. items 7 and 9 both in X
          // give group X with id 7.
          group.id = item.id;
          group.title = item.category;
          add(group);
        }
        item.groupId = group.id;
        // The groups are new objects on each invalidate because clear ran first, so their item
        // lists start empty.
        group.items.add(item);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Listens the sicknesses change
   */
  public void update(Observable observable, Object data) {
    invalidate();
  }

  @Override
  public void notifyDataSetChanged() {
    // Sorting here means every notify, including the one from invalidate, leaves the groups in
    // title order.
    sort(mComparator);
    super.notifyDataSetChanged();
  }

  /**
   * Get group from cache.
   * @param id the id of the group.
   * @return the group.
   */
  public static BetlexGroup getGroup(String id) {
    GroupsViewModel viewModel = (GroupsViewModel) ViewModelCache.getViewModel(ViewModelCache.GROUPS_VIEW_MODEL);
    for (int i = 0; i < viewModel.getCount(); i++) {
      if (StringUtils.isEquals(id, viewModel.getItem(i).id)) {
        return viewModel.getItem(i);
      }
    }
    return null;
  }
}
