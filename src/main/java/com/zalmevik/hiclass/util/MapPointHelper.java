/*
 * Computes absolute positions for views placed in up to 13 fixed slots around a horizontal center.
 * getPosParams first picks a slot from 0 to 12 for an item, based on how many items are shown,
 * then turns the slot into wrap-content FrameLayout margins. Left margins are offsets from the
 * center x in mSelf, scaled by the width ratio; top margins are dimension resources scaled by the
 * height ratio. The constructor sets the context, center and both ratios, and every call reads
 * them.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalmevik.hiclass.R;

public class MapPointHelper {

  /**
   * Slot numbers and item counts share these plain integer constants; each one equals the number
   * in its name.
   */
  private static final int POINT_ZERO = 0;
  private static final int POINT_ONE = 1;
  private static final int POINT_TWO = 2;
  private static final int POINT_THREE = 3;
  private static final int POINT_FOUR = 4;
  private static final int POINT_FIVE = 5;
  private static final int POINT_SIX = 6;
  private static final int POINT_SEVEN = 7;
  private static final int POINT_EIGHT = 8;
  private static final int POINT_NINE = 9;
  private static final int POINT_TEN = 10;
  private static final int POINT_ELEVEN = 11;
  private static final int POINT_TWELVE = 12;

  /**
   * Scale factors applied to every dimension read: the width ratio for left margins, the height
   * ratio for top margins.
   */
  private float mWeiRat;
  private float mHeiRat;
  private Context mContext;
  /**
   * Center x in pixels from which every left margin is offset.
   */
  private int mSelf;

  public MapPointHelper(Context context, int center, float widthRatio, float hightRatio) {
    mContext = context;
    mSelf = center;
    mWeiRat = widthRatio;
    mHeiRat = hightRatio;
  }

  /**
   * index is the item's position and limitNum the item count. Counts 1 to 9 use the table below;
   * any index a case does not list, including index 0, keeps slot 0. Other counts use the index
   * itself as the slot. Returns null when the final slot is outside 0 to 12.
   */
  public FrameLayout.LayoutParams getPosParams(int index, int limitNum) {

    int layourId = POINT_ZERO;
    // Example for a count of 4: indices 0, 1, 2 and 3 land in slots 0, 3, 5 and 8. An unlisted
    // index, such as 5 with a count of 3, also falls back to slot 0 and overlaps index 0.
    switch (limitNum) {
      case POINT_ONE:
        layourId = POINT_ZERO;
        break;
      case POINT_TWO:
        if (index == POINT_ONE) {
          layourId = POINT_SIX;
        }

        break;
      case POINT_THREE:
        if (index == POINT_ONE) {
          layourId = POINT_FOUR;
        } else if (index == POINT_TWO) {
          layourId = POINT_EIGHT;
        }

        break;
      case POINT_FOUR:
        if (index == POINT_ONE) {
          layourId = POINT_THREE;
        } else if (index == POINT_TWO) {
          layourId = POINT_FIVE;
        } else if (index == POINT_THREE) {
          layourId = POINT_EIGHT;
        }

        break;
      case POINT_FIVE:
        if (index == POINT_ONE) {
          layourId = POINT_TWELVE;
        } else if (index == POINT_TWO) {
          layourId = POINT_ELEVEN;
        } else if (index == POINT_THREE) {
          layourId = POINT_TEN;
        } else if (index == POINT_FOUR) {
          layourId = POINT_NINE;
        }

        break;
      case POINT_SIX:
        if (index == POINT_ONE) {
          layourId = POINT_TWELVE;
        } else if (index == POINT_TWO) {
          layourId = POINT_ELEVEN;
        } else if (index == POINT_THREE) {
          layourId = POINT_TEN;
        } else if (index == POINT_FOUR) {
          layourId = POINT_SEVEN;
        } else if (index == POINT_FIVE) {
          layourId = POINT_EIGHT;
        }

        break;
      case POINT_SEVEN:
        if (index == POINT_ONE) {
          layourId = POINT_ONE;
        } else if (index == POINT_TWO) {
          layourId = POINT_TWELVE;
        } else if (index == POINT_THREE) {
          layourId = POINT_THREE;
        } else if (index == POINT_FOUR) {
          layourId = POINT_ELEVEN;
        } else if (index == POINT_FIVE) {
          layourId = POINT_TEN;
        } else if (index == POINT_SIX) {
          layourId = POINT_NINE;
        }

        break;
      case POINT_EIGHT:
        if (index == POINT_ONE) {
          layourId = POINT_ONE;
        } else if (index == POINT_TWO) {
          layourId = POINT_TWO;
        } else if (index == POINT_THREE) {
          layourId = POINT_THREE;
        } else if (index == POINT_FOUR) {
          layourId = POINT_FOUR;
        } else if (index == POINT_FIVE) {
          layourId = POINT_FIVE;
        } else if (index == POINT_SIX) {
          layourId = POINT_SIX;
        } else if (index == POINT_SEVEN) {
          layourId = POINT_EIGHT;
        }

        break;
      case POINT_NINE:
        if (index == POINT_ONE) {
          layourId = POINT_ONE;
        } else if (index == POINT_TWO) {
          layourId = POINT_TWO;
        } else if (index == POINT_THREE) {
          layourId = POINT_THREE;
        } else if (index == POINT_FOUR) {
          layourId = POINT_FOUR;
        } else if (index == POINT_FIVE) {
          layourId = POINT_FIVE;
        } else if (index == POINT_SIX) {
          layourId = POINT_SIX;
        } else if (index == POINT_SEVEN) {
          layourId = POINT_SEVEN;
        } else if (index == POINT_EIGHT) {
          layourId = POINT_EIGHT;
        }

        break;
      // Counts above 9 or below 1 map the index straight to a slot, so only indices 0 to 12 get a
      // position and larger ones end in null.
      default:
        layourId = index;
        break;
    }

    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Slots share columns: slots 0, 2, 4, 6 and 8 use one left offset, 1 and 5 another, 3 and 7 a
    // third, and 9 with 11 and 10 with 12 two more. Slots 6 and 10, 4 and 11, and 2 and 12 share
    // rows.
    switch (layourId) {
      case POINT_ZERO:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_60);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_588);
        break;
      case POINT_ONE:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_201);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_535);
        break;
      case POINT_TWO:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_60);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_483);
        break;
      case POINT_THREE:
        // Only slots 3 and 7 add their offset, which places them right of center; every other slot
        // subtracts it.
        layoutParams.leftMargin = mSelf + renderResouseWidDp(R.dimen.webdemen_80);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_431);
        break;
      case POINT_FOUR:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_60);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_378);
        break;
      case POINT_FIVE:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_201);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_323);
        break;
      case POINT_SIX:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_60);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_273);
        break;
      case POINT_SEVEN:
        layoutParams.leftMargin = mSelf + renderResouseWidDp(R.dimen.webdemen_80);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_220);
        break;
      case POINT_EIGHT:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_60);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_137);
        break;
      case POINT_NINE:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_5);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_167);
        break;
      case POINT_TEN:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_121);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_273);
        break;
      case POINT_ELEVEN:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_5);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_378);
        break;
      case POINT_TWELVE:
        layoutParams.leftMargin = mSelf - renderResouseWidDp(R.dimen.webdemen_121);
        layoutParams.topMargin = renderResouseHeiDp(R.dimen.webdemen_483);
        break;
      // Reached only through the default branch above, when an index outside 0 to 12 passes
      // straight through.
      default:
        return null;
    }

    return layoutParams;
  }

  /**
   * Reads a dimension as whole pixels and scales it by the height ratio; the int cast truncates,
   * so 101 px at ratio 0.5 gives 50.
   */
  private int renderResouseHeiDp(int resouse) {
    return (int) (mContext.getResources().getDimensionPixelSize(resouse) * mHeiRat);
  }

  /**
   * Same as the height version but scaled by the width ratio, and used for every left offset.
   */
  private int renderResouseWidDp(int resouse) {
    return (int) (mContext.getResources().getDimensionPixelSize(resouse) * mWeiRat);
  }
}
