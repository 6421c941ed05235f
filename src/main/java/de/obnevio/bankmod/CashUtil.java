/*
 * Counts, removes, gives and plans payment of cash items held by a player, with every amount in
 * cents and each item's value taken from its BanknoteItem. Counting and removal walk every
 * inventory slot and then the stack carried in f_36096_, keeping only values in a given accepted
 * list. Paying works in two stages: planPayment only reads the inventory and picks a payment
 * bundle (exact if possible, else an overpay) plus greedy change that must fit once the payment is
 * gone, while removeBundle and giveBundle make the actual item changes. takeCash and giveCash pair
 * those steps for exact amounts.
 */
package de.obnevio.bankmod;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

public class CashUtil {
    /**
     * Both lists run from largest to smallest value in cents; together they hold the fifteen
     * values itemForValue accepts.
     */
    public static final int[] BANKNOTE_VALUES = {50000, 20000, 10000, 5000, 2000, 1000, 500};
    public static final int[] COIN_VALUES = {200, 100, 50, 20, 10, 5, 2, 1};

    /**
     * Extra cents above the amount that bestPaymentBundle lets its subset-sum search reach, which
     * also caps its arrays at amount plus this.
     */
    private static final int MAX_CHANGE_SEARCH_CENTS = 50_000;

    /**
     * Returns the note's value in cents, or 0 for any stack whose item is not a BanknoteItem;
     * contains rejects 0, so such stacks are never counted or removed.
     */
    public static int valueOf(ItemStack stack) {
        if (stack.m_41720_() instanceof BanknoteItem banknote) {
            return banknote.value();
        }
        return 0;
    }

    public static CashBundle countPlayerCash(Player player) {
        return countPlayerCash(player, CashBundle.VALUES);
    }

    public static long getCashValue(Player player) {
        return countPlayerCash(player).totalValue();
    }

    public static CashBundle countPlayerBanknotes(Player player) {
        return countPlayerCash(player, BANKNOTE_VALUES);
    }

    public static CashBundle countPlayerCoins(Player player) {
        return countPlayerCash(player, COIN_VALUES);
    }

    /**
     * Builds a fresh bundle each call, adding every slot from 0 to m_6643_() whose value is in
     * acceptedValues and then the carried stack, so a stack held on the cursor is counted too;
     * stacks of the same value add up.
     */
    public static CashBundle countPlayerCash(Player player, int[] acceptedValues) {
        CashBundle bundle = new CashBundle();
        Inventory inventory = player.m_150109_();

        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            int value = valueOf(stack);
            if (contains(acceptedValues, value)) {
                bundle.add(value, stack.m_41613_());
            }
        }

        ItemStack carried = player.f_36096_.m_142621_();
        int carriedValue = valueOf(carried);
        if (contains(acceptedValues, carriedValue)) {
            bundle.add(carriedValue, carried.m_41613_());
        }

        return bundle;
    }

    public static long removeAllPlayerCash(Player player) {
        return removePlayerCash(player, CashBundle.VALUES);
    }

    public static long removePlayerBanknotes(Player player) {
        return removePlayerCash(player, BANKNOTE_VALUES);
    }

    public static long removePlayerCoins(Player player) {
        return removePlayerCash(player, COIN_VALUES);
    }

    /**
     * Empties every accepted stack rather than taking a set amount, and returns their total value;
     * the product is widened to long before multiplying so large totals do not overflow int.
     * Example: two stacks of 10 notes at 50000 give 1,000,000 cents.
     */
    public static long removePlayerCash(Player player, int[] acceptedValues) {
        long total = 0;
        boolean changed = false;
        Inventory inventory = player.m_150109_();

        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            int value = valueOf(stack);
            if (contains(acceptedValues, value)) {
                total += (long) value * stack.m_41613_();
                stack.m_41764_(0);
                changed = true;
            }
        }

        ItemStack carried = player.f_36096_.m_142621_();
        int carriedValue = valueOf(carried);
        if (contains(acceptedValues, carriedValue)) {
            total += (long) carriedValue * carried.m_41613_();
            // The carried stack is replaced with ItemStack.f_41583_ rather than adjusted in place.
            player.f_36096_.m_142503_(ItemStack.f_41583_);
            changed = true;
        }

        // m_6596_ is only called when at least one stack was cleared.
        if (changed) {
            inventory.m_6596_();
        }

        return total;
    }

    /**
     * Counts before removing so the returned bundle records what was taken; both steps use
     * CashBundle.VALUES.
     */
    public static CashBundle removeAllPlayerCashAsBundle(Player player) {
        CashBundle bundle = countPlayerCash(player);
        removeAllPlayerCash(player);
        return bundle;
    }

    /**
     * All-or-nothing removal: every accepted value is first checked against a fresh count, and a
     * single shortfall returns false before any item is touched; only then are counts taken slot
     * by slot and finally from the carried stack. Bundle values outside acceptedValues are neither
     * checked nor removed. Example: three 500 notes against slots holding 2 and 5 take 2 from the
     * first and 1 from the second.
     */
    public static boolean removeBundle(Player player, CashBundle bundle, int[] acceptedValues) {
        CashBundle available = countPlayerCash(player, acceptedValues);

        for (int value : acceptedValues) {
            if (available.get(value) < bundle.get(value)) {
                return false;
            }
        }

        Inventory inventory = player.m_150109_();
        boolean changed = false;

        for (int value : acceptedValues) {
            long remaining = bundle.get(value);
            if (remaining <= 0) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_() && remaining > 0; slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (valueOf(stack) != value) {
                    continue;
                }

                // The minimum is at most the stack's int size, so the cast to int keeps the exact
                // value.
                int remove = (int) Math.min(stack.m_41613_(), remaining);
                stack.m_41774_(remove);
                remaining -= remove;
                changed = true;
            }

            ItemStack carried = player.f_36096_.m_142621_();
            if (remaining > 0 && valueOf(carried) == value) {
                int remove = (int) Math.min(carried.m_41613_(), remaining);
                carried.m_41774_(remove);
                remaining -= remove;
                // Re-sets the carried stack, swapping in ItemStack.f_41583_ when m_41619_ reports
                // it emptied.
                player.f_36096_.m_142503_(carried.m_41619_() ? ItemStack.f_41583_ : carried);
                changed = true;
            }
        }

        // Refreshes both f_36096_ and f_36095_ through m_38946_ after any change, which
        // removePlayerCash does not do.
        if (changed) {
            inventory.m_6596_();
            player.f_36096_.m_38946_();
            player.f_36095_.m_38946_();
        }

        // Returns true once the check passed, even when the bundle was empty and nothing changed.
        return true;
    }

    /**
     * Only pays exact amounts: if no combination of the player's cash sums to amountCents it
     * returns false and nothing is removed. Example: a player holding only one 500 note cannot pay
     * 300 here, while planPayment would plan the 500 with 200 change.
     */
    public static boolean takeCash(Player player, long amountCents) {
        CashBundle exact = exactPaymentBundle(countPlayerCash(player), amountCents);
        return exact != null && removeBundle(player, exact, CashBundle.VALUES);
    }

    /**
     * The amount is split by greedyPlan over unlimited stock, and items are handed out only after
     * canFitBundle reports room.
     */
    public static boolean giveCash(Player player, long amountCents) {
        CashBundle bundle = CashBundle.greedyPlan(amountCents, unlimitedStock(CashBundle.VALUES));
        if (bundle == null || !canFitBundle(player, bundle)) {
            return false;
        }

        giveBundle(player, bundle);
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();
        return true;
    }

    /**
     * Computes a plan without changing any item: null for a null player, a non-positive amount,
     * too little cash, no usable payment bundle, or change that would not fit after the payment
     * leaves.
     */
    public static CashPaymentPlan planPayment(Player player, long amountCents) {
        if (player == null || amountCents <= 0) {
            return null;
        }

        CashBundle available = countPlayerCash(player);
        if (available.totalValue() < amountCents) {
            return null;
        }

        CashBundle payment = bestPaymentBundle(available, amountCents);
        if (payment == null) {
            return null;
        }

        long paid = payment.totalValue();
        // Example: paying 1234 with a 2000 note gives changeAmount 766.
        long changeAmount = paid - amountCents;
        if (changeAmount < 0) {
            return null;
        }

        // Zero change skips greedyPlan; otherwise unlimited stock means the change depends only on
        // the denominations, not on any player's holdings.
        CashBundle change = changeAmount == 0 ? new CashBundle() : CashBundle.greedyPlan(changeAmount, unlimitedStock(CashBundle.VALUES));
        if (change == null || !canFitBundleAfterRemoving(player, change, payment)) {
            return null;
        }

        return new CashPaymentPlan(payment, change, paid, changeAmount);
    }

    /**
     * Each count is split into stacks no larger than m_41741_ of a fresh item; a stack that
     * m_36054_ cannot place is passed to m_36176_ instead. Example: 150 coins with a limit of 64
     * become stacks of 64, 64 and 22.
     */
    public static void giveBundle(Player player, CashBundle bundle) {
        for (int value : CashBundle.VALUES) {
            long count = bundle.get(value);
            while (count > 0) {
                ItemStack stack = new ItemStack(itemForValue(value).get());
                int stackSize = (int) Math.min(stack.m_41741_(), count);
                stack.m_41764_(stackSize);
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
                count -= stackSize;
            }
        }
    }

    /**
     * Estimates room using f_35974_ only: empty slots form one shared pool, each denomination
     * first fills the unused room in matching stacks, and any rest needs ceil(rest / max) new
     * slots taken from the pool. Example: 70 items with max 64 and no partial stacks need (70 +
     * 63) / 64 = 2 free slots.
     */
    public static boolean canFitBundle(Player player, CashBundle bundle) {
        Inventory inventory = player.m_150109_();
        long freeSlots = 0;

        for (ItemStack stack : inventory.f_35974_) {
            if (stack.m_41619_()) {
                freeSlots++;
            }
        }

        for (int value : CashBundle.VALUES) {
            long remaining = bundle.get(value);
            if (remaining <= 0) {
                continue;
            }

            ItemStack prototype = new ItemStack(itemForValue(value).get());
            int maxStackSize = prototype.m_41741_();

            for (ItemStack stack : inventory.f_35974_) {
                // m_150942_ against a fresh prototype decides which existing stacks can take more
                // of this value.
                if (stack.m_41619_() || !ItemStack.m_150942_(stack, prototype)) {
                    continue;
                }
                remaining -= Math.max(0, maxStackSize - stack.m_41613_());
                if (remaining <= 0) {
                    break;
                }
            }

            if (remaining > 0) {
                long neededSlots = (remaining + maxStackSize - 1L) / maxStackSize;
                if (neededSlots > freeSlots) {
                    return false;
                }
                freeSlots -= neededSlots;
            }
        }

        return true;
    }

    /**
     * Same estimate as canFitBundle, but against a simulated inventory in which removedFirst is
     * taken out slot by slot in index order; the real inventory is not changed, and partly reduced
     * stacks keep their lowered count.
     */
    public static boolean canFitBundleAfterRemoving(Player player, CashBundle bundle, CashBundle removedFirst) {
        Inventory inventory = player.m_150109_();
        long freeSlots = 0;
        long[] remainingRemoval = countsFor(removedFirst);
        long[] slotCounts = new long[inventory.f_35974_.size()];
        int[] slotValues = new int[inventory.f_35974_.size()];

        // Simulate taking the payment out first, freeing slots that would become empty
        for (int slot = 0; slot < inventory.f_35974_.size(); slot++) {
            ItemStack stack = inventory.f_35974_.get(slot);
            if (stack.m_41619_()) {
                freeSlots++;
                continue;
            }

            int value = valueOf(stack);
            slotValues[slot] = value;
            // indexOf is -1 for non-cash stacks, which keep their full count; their slotValues
            // entry is 0 and never matches a denomination below.
            int valueIndex = indexOf(value);
            int count = stack.m_41613_();
            if (valueIndex >= 0 && remainingRemoval[valueIndex] > 0) {
                int remove = (int) Math.min(count, remainingRemoval[valueIndex]);
                count -= remove;
                remainingRemoval[valueIndex] -= remove;
            }

            if (count <= 0) {
                freeSlots++;
            } else {
                slotCounts[slot] = count;
            }
        }

        for (int value : CashBundle.VALUES) {
            long remaining = bundle.get(value);
            if (remaining <= 0) {
                continue;
            }

            ItemStack prototype = new ItemStack(itemForValue(value).get());
            int maxStackSize = prototype.m_41741_();

            // Unlike canFitBundle this loop reads the simulated slotValues and slotCounts, so
            // stacks partly paid out offer their extra room.
            for (int slot = 0; slot < slotCounts.length && remaining > 0; slot++) {
                if (slotValues[slot] != value || slotCounts[slot] <= 0) {
                    continue;
                }
                remaining -= Math.max(0, maxStackSize - slotCounts[slot]);
            }

            if (remaining > 0) {
                long neededSlots = (remaining + maxStackSize - 1L) / maxStackSize;
                if (neededSlots > freeSlots) {
                    return false;
                }
                freeSlots -= neededSlots;
            }
        }

        return true;
    }

    /**
     * Maps each cent value to its registered item; any other value throws, so bundles passed to
     * giveBundle or the fit checks may only hold these fifteen values.
     */
    public static RegistryObject<? extends BanknoteItem> itemForValue(int value) {
        return switch (value) {
            case 50_000 -> BankMod.EURO_500;
            case 20_000 -> BankMod.EURO_200;
            case 10_000 -> BankMod.EURO_100;
            case 5_000 -> BankMod.EURO_50;
            case 2_000 -> BankMod.EURO_20;
            case 1_000 -> BankMod.EURO_10;
            case 500 -> BankMod.EURO_5;
            case 200 -> BankMod.EURO_COIN_2;
            case 100 -> BankMod.EURO_COIN_1;
            case 50 -> BankMod.CENT_50;
            case 20 -> BankMod.CENT_20;
            case 10 -> BankMod.CENT_10;
            case 5 -> BankMod.CENT_5;
            case 2 -> BankMod.CENT_2;
            case 1 -> BankMod.CENT_1;
            default -> throw new IllegalArgumentException("Unknown cash value in cents: " + value);
        };
    }

    public static CashBundle unlimitedStock(int[] acceptedValues) {
        CashBundle stock = new CashBundle();
        for (int value : acceptedValues) {
            // Large count per value that still leaves headroom against long overflow
            stock.add(value, Long.MAX_VALUE / value / 16L);
        }
        return stock;
    }

    /**
     * Values of 0 or less are refused up front, so valueOf's 0 for non-cash never matches even if
     * an accepted list held 0.
     */
    private static boolean contains(int[] values, int value) {
        if (value <= 0) {
            return false;
        }

        for (int acceptedValue : values) {
            if (acceptedValue == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries an exact match, then the smallest reachable overpay up to MAX_CHANGE_SEARCH_CENTS
     * above the amount, then the greedy overpay. The subset-sum step is skipped when the player
     * holds more than amount plus that margin or the limit would pass int range, which keeps its
     * arrays bounded. Example: amount 1234 gives a limit of 51234.
     */
    private static CashBundle bestPaymentBundle(CashBundle available, long amountCents) {
        CashBundle exact = exactPaymentBundle(available, amountCents);
        if (exact != null) {
            return exact;
        }

        long searchLimit = amountCents + MAX_CHANGE_SEARCH_CENTS;
        long total = available.totalValue();
        if (total <= searchLimit && searchLimit <= Integer.MAX_VALUE) {
            CashBundle dynamic = dynamicPaymentBundle(available, amountCents, (int) searchLimit);
            if (dynamic != null) {
                return dynamic;
            }
        }

        return greedyOverpayBundle(available, amountCents);
    }

    /**
     * greedyPlan over the player's own stock is tried first; the exact subset-sum search runs only
     * when that returns null.
     */
    static CashBundle exactPaymentBundle(CashBundle available, long amountCents) {
        CashBundle greedy = CashBundle.greedyPlan(amountCents, available);
        if (greedy != null) {
            return greedy;
        }

        // The search array has amountCents + 1 entries, so the amount must fit an int; cash that
        // cannot cover the amount is refused before any array is made.
        if (amountCents <= 0 || amountCents > Integer.MAX_VALUE || available.totalValue() < amountCents) {
            return null;
        }

        CashBundle dynamic = dynamicPaymentBundle(available, amountCents, (int) amountCents);
        // With limit equal to amountCents the search finds no sum above the amount, so anything
        // but an exact total is rejected.
        return dynamic != null && dynamic.totalValue() == amountCents ? dynamic : null;
    }

    // Bounded subset-sum over the available cash, splitting each denomination's count into power-of-two batches;
    // returns the smallest reachable sum between amountCents and limit.
    private static CashBundle dynamicPaymentBundle(CashBundle available, long amountCents, int limit) {
        boolean[] reachable = new boolean[limit + 1];
        int[] previousSum = new int[limit + 1];
        int[] previousValue = new int[limit + 1];
        int[] previousDenomination = new int[limit + 1];
        reachable[0] = true;

        // Each count is split into batches 1, 2, 4, ... with the last batch holding what is left,
        // so every count from 0 to the full count is a subset of batches. Example: 10 coins of 50
        // become batches of 1, 2, 4 and 3, that is part values 50, 100, 200 and 150.
        for (int value : CashBundle.VALUES) {
            long count = available.get(value);
            long batch = 1;
            while (count > 0) {
                long use = Math.min(batch, count);
                // Part values are clamped to limit + 1, which starts the inner loop below 0 and
                // skips a batch that could never fit.
                int partValue = (int) Math.min(limit + 1L, use * value);
                // Sums are visited from high to low so a batch is used at most once per pass; a
                // sum already reachable keeps its first recorded predecessor.
                for (int sum = limit - partValue; sum >= 0; sum--) {
                    if (!reachable[sum] || reachable[sum + partValue]) {
                        continue;
                    }
                    reachable[sum + partValue] = true;
                    previousSum[sum + partValue] = sum;
                    previousValue[sum + partValue] = partValue;
                    previousDenomination[sum + partValue] = value;
                }

                count -= use;
                batch <<= 1;
            }
        }

        int target = -1;
        // The first reachable sum at or above amountCents is the smallest possible overpayment.
        for (int sum = (int) amountCents; sum <= limit; sum++) {
            if (reachable[sum]) {
                target = sum;
                break;
            }
        }

        if (target < 0) {
            return null;
        }

        CashBundle bundle = new CashBundle();
        int sum = target;
        // Walks predecessors back to 0. Each step's batch value becomes a count of the
        // denomination whose batch it was.
        while (sum > 0) {
            int partValue = previousValue[sum];
            if (partValue <= 0) {
                return null;
            }

            boolean added = false;
            for (int value : CashBundle.VALUES) {
                long count = partValue / value;
                // Only the denomination recorded for this step is accepted, and only if it divides
                // the part value and the player still has enough of it.
                if (value != previousDenomination[sum] || count <= 0 || partValue % value != 0 || available.get(value) < bundle.get(value) + count) {
                    continue;
                }
                bundle.add(value, count);
                added = true;
                break;
            }

            if (!added) {
                return null;
            }
            sum = previousSum[sum];
        }

        return bundle.totalValue() >= amountCents ? bundle : null;
    }

    /**
     * Takes, in CashBundle.VALUES order, as many pieces of each value as fit into the remaining
     * amount without passing it, then, if a rest is left, adds one piece of the smallest value the
     * player still has spare. Example: paying 300 with only a 500 note adds nothing in the first
     * pass and then the 500, an overpay of 200.
     */
    private static CashBundle greedyOverpayBundle(CashBundle available, long amountCents) {
        CashBundle payment = new CashBundle();
        long remaining = amountCents;

        for (int value : CashBundle.VALUES) {
            long use = Math.min(available.get(value), remaining / value);
            if (use <= 0) {
                continue;
            }
            payment.add(value, use);
            remaining -= use * value;
        }

        if (remaining <= 0) {
            return payment;
        }

        int bestValue = 0;
        for (int value : CashBundle.VALUES) {
            if (available.get(value) <= payment.get(value)) {
                continue;
            }
            if (bestValue == 0 || value < bestValue) {
                bestValue = value;
            }
        }

        if (bestValue <= 0) {
            return null;
        }

        payment.add(bestValue, 1);
        return payment.totalValue() >= amountCents ? payment : null;
    }

    /**
     * A null bundle yields all zeros, meaning nothing is removed first; indexes follow
     * CashBundle.VALUES, as in indexOf.
     */
    private static long[] countsFor(CashBundle bundle) {
        long[] counts = new long[CashBundle.VALUES.length];
        if (bundle == null) {
            return counts;
        }
        for (int i = 0; i < CashBundle.VALUES.length; i++) {
            counts[i] = bundle.get(CashBundle.VALUES[i]);
        }
        return counts;
    }

    private static int indexOf(int value) {
        for (int i = 0; i < CashBundle.VALUES.length; i++) {
            if (CashBundle.VALUES[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * paidCents is the payment bundle's total and changeCents its excess over the requested
     * amount.
     */
    public record CashPaymentPlan(CashBundle payment, CashBundle change, long paidCents, long changeCents) {
    }
}
