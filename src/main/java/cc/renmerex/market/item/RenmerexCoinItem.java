/*
 * Defines the coin item: using it sends the holder a chat line with their balance, read from the
 * mod singleton's economy and formatted by EconomyManager.format, and its tooltip always adds the
 * same two lines. The use call returns the held stack through method_22427 on every path, whether
 * or not a message was sent.
 */
package cc.renmerex.market.item;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.economy.EconomyManager;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Item Renmerex Coin : un clic droit affiche le solde du joueur.
 */
public class RenmerexCoinItem extends class_1792 {

    public RenmerexCoinItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The user is cast to class_3222 and messaged only when method_8608 returns false;
        // otherwise nothing happens and the call falls through to the same return.
        if (!world.method_8608()) {
            class_3222 sp = (class_3222) user;
            RenmerexMarket mod = RenmerexMarket.getInstance();
            // If the mod instance or its economy is not available yet, no message is sent and the
            // use still returns normally.
            if (mod != null && mod.getEconomy() != null) {
                double balance = mod.getEconomy().getBalance(sp);
                sp.method_7353(
                        class_2561.method_43470("§6✦ Renmerex Coins §f— Solde : §a" + EconomyManager.format(balance)),
                        false
                );
            }
        }
        return class_1271.method_22427(user.method_5998(hand));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                             List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("§7Monnaie officielle du serveur RenmerexMarket."));
        tooltip.add(class_2561.method_43470("§eClic droit §7pour voir votre solde."));
    }
}
