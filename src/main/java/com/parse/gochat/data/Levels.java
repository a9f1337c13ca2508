/*
 * Builds an HTML snippet listing the item rewards for reaching a player level, from a fixed table
 * of amounts and string resources. A lazily created singleton holds the table and a Context.
 * setContext must be called before getRewardsHtml, because every branch resolves strings through
 * that Context and a null one throws NullPointerException. Levels 2 to 20 yield a heading plus one
 * list entry per item. Any other level yields a single no-reward heading.
 */
package com.parse.gochat.data;

import android.content.Context;

import com.parse.gochat.R;

public class Levels {
  /**
   * Pairs a reward count with the string resource that names the item. It is rendered as the
   * amount, then "x ", then the name.
   */
  private class Item {
    public int amount;
    public int stringId;

    public Item(int amount, int stringId) {
      this.amount = amount;
      this.stringId = stringId;
    }
  }

  /**
   * Example: level 2 gives the reward_title heading formatted with 2, then one entry reading "10x
   * " plus the normal-ball name, all inside the white list element.
   */
  public String getRewardsHtml(int level) {
    String rewardString;
    // Level 1 is excluded even though its table row exists, and levels above 20 would index past
    // the last row, so both fall back to the no-reward heading.
    if (level < 2 || level > 20) {
      rewardString =
          "<h3 style=\"color: white\">" + context.getString(R.string.reward_nothing) + "</h3>";
    } else {
      // The title string is formatted with the level as its argument.
      rewardString = "<h3>" + context.getString(R.string.reward_title, level) + "</h3>";
      // Row level - 1 holds that level's items, so level 2 reads rewards[1] and level 20 reads
      // rewards[19].
      for (Item r : rewards[level - 1]) {
        rewardString += "<li>";
        rewardString += r.amount + "x " + context.getString(r.stringId);
        rewardString += "</li>";
      }
      // Wraps the heading together with the entries, so the h3 sits inside the ul and the white
      // color covers the whole block.
      rewardString = "<ul style=\"color: white\">" + rewardString + "</ul>";
    }

    return rewardString;
  }

  /**
   * Reward items of each level, stored at index level - 1
   */
  private Item rewards[][] = {
      { }, // level 1
      { new Item(10, R.string.reward_normal_ball) }, // level 2
      { new Item(15, R.string.reward_normal_ball) }, // level 3
      { new Item(15, R.string.reward_normal_ball) }, // level 4
      { // level 5
          new Item(20, R.string.reward_normal_ball),
          new Item(10, R.string.reward_potion),
          new Item(10, R.string.reward_revive),
          new Item(1, R.string.reward_incense)
      },
      { // level 6
          new Item(15, R.string.reward_normal_ball),
          new Item(10, R.string.reward_potion),
          new Item(5, R.string.reward_revive),
          new Item(1, R.string.reward_incubator)
      },
      { // level 7
          new Item(15, R.string.reward_normal_ball),
          new Item(10, R.string.reward_potion),
          new Item(5, R.string.reward_revive),
          new Item(1, R.string.reward_incense)
      },
      { // level 8
          new Item(15, R.string.reward_normal_ball),
          new Item(10, R.string.reward_potion),
          new Item(5, R.string.reward_revive),
          new Item(10, R.string.reward_berry),
          new Item(1, R.string.reward_lure_module)
      },
      { // level 9
          new Item(15, R.string.reward_normal_ball),
          new Item(10, R.string.reward_potion),
          new Item(5, R.string.reward_revive),
          new Item(3, R.string.reward_berry),
          new Item(1, R.string.reward_lucky_egg)
      },
      { // level 10
          new Item(20, R.string.reward_normal_ball),
          new Item(20, R.string.reward_super_potion),
          new Item(10, R.string.reward_revive),
          new Item(10, R.string.reward_berry),
          new Item(1, R.string.reward_incense),
          new Item(1, R.string.reward_incubator),
          new Item(1, R.string.reward_lure_module),
          new Item(1, R.string.reward_lucky_egg)
      },
      { // level 11
          new Item(15, R.string.reward_normal_ball),
          new Item(10, R.string.reward_super_potion),
          new Item(3, R.string.reward_revive),
          new Item(3, R.string.reward_berry),
      },
      { // level 12
          new Item(20, R.string.reward_great_ball),
          new Item(10, R.string.reward_super_potion),
          new Item(3, R.string.reward_revive),
          new Item(3, R.string.reward_berry),
      },
      { // level 13
          new Item(10, R.string.reward_great_ball),
          new Item(10, R.string.reward_super_potion),
          new Item(3, R.string.reward_revive),
          new Item(3, R.string.reward_berry),
      },
      { // level 14
          new Item(10, R.string.reward_great_ball),
          new Item(10, R.string.reward_super_potion),
          new Item(3, R.string.reward_revive),
          new Item(3, R.string.reward_berry),
      },
      { // level 15
          new Item(15, R.string.reward_great_ball),
          new Item(20, R.string.reward_hyper_potion),
          new Item(10, R.string.reward_revive),
          new Item(10, R.string.reward_berry),
          new Item(1, R.string.reward_incense),
          new Item(1, R.string.reward_incubator),
          new Item(1, R.string.reward_lure_module),
          new Item(1, R.string.reward_lucky_egg)
      },
      { // level 16
          new Item(10, R.string.reward_great_ball),
          new Item(10, R.string.reward_hyper_potion),
          new Item(5, R.string.reward_revive),
          new Item(5, R.string.reward_incense),
      },
      { // level 17
          new Item(10, R.string.reward_great_ball),
          new Item(10, R.string.reward_hyper_potion),
          new Item(5, R.string.reward_revive),
          new Item(5, R.string.reward_incense),
      },
      { // level 18
          new Item(10, R.string.reward_great_ball),
          new Item(10, R.string.reward_hyper_potion),
          new Item(5, R.string.reward_revive),
          new Item(5, R.string.reward_incense),
      },
      { // level 19
          new Item(15, R.string.reward_great_ball),
          new Item(10, R.string.reward_hyper_potion),
          new Item(5, R.string.reward_revive),
          new Item(5, R.string.reward_incense),
      },
      { // level 20
          new Item(20, R.string.reward_ultra_ball),
          new Item(20, R.string.reward_hyper_potion),
          new Item(20, R.string.reward_revive),
          new Item(20, R.string.reward_berry),
          new Item(2, R.string.reward_incense),
          new Item(2, R.string.reward_incubator),
          new Item(2, R.string.reward_lure_module),
          new Item(2, R.string.reward_lucky_egg)
      }
  };

  /**
   * Source of the localized strings; it stays null until setContext is called.
   */
  private Context context;

  private Levels() {
  }

  private static Levels instance;

  /**
   * Locks on the class, so concurrent first calls create only one instance and later calls return
   * the same object.
   */
  public static Levels getInstance() {
    synchronized (Levels.class) {
      if (instance == null) {
        instance = new Levels();
      }
      return instance;
    }
  }

  /**
   * Replaces the Context used for all later lookups; each call overwrites the previous one.
   */
  public void setContext(Context context) {
    this.context = context;
  }
}
