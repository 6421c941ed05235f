/*
 * Registers the mod's blocks, items, NPC entity, menus and creative tab through deferred
 * registers, which the constructor attaches to the mod event bus. Each entry is a supplier that
 * runs during registration, so block items can call get() on their block objects and the tab can
 * reference items. The constructor also wires entity attributes, the packet channel and, on the
 * client only, client setup. ForgeEvents handles server-side game events: it restores ATM upper
 * halves in loaded chunks, registers commands, binds and clears BankApi around the server's
 * lifetime, and runs standing orders every tick with the current in-game day.
 */
package de.obnevio.bankmod;

import com.mojang.logging.LogUtils;

import java.io.Serializable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod("bankmod")
public class BankMod {
    public static final String MODID = "bankmod";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Stack limit that moneyProperties gives to every coin and note item, including the plain
     * BANKNOTE.
     */
    private static final int MONEY_STACK_SIZE = 64;
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "bankmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "bankmod");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "bankmod");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "bankmod");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "bankmod");
    /**
     * ATM and ATM_2_0 both build an Atm20Block with identical properties; only their registry
     * names differ.
     */
    public static final RegistryObject<Block> ATM = BLOCKS.register("atm", () -> new Atm20Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(12.0F, 1200.0F).m_60999_().m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Block> ATM_2_0 = BLOCKS.register("atm_2_0", () -> new Atm20Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(12.0F, 1200.0F).m_60999_().m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Block> COIN_DEPOSIT_ATM = BLOCKS.register("coin_deposit_atm", () -> new CoinDepositBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(8.0F, 600.0F).m_60999_().m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Block> BANK_COMPUTER = BLOCKS.register("bank_computer", () -> new BankComputerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(2.5F, 5.0F).m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Block> BANK_PRINTER = BLOCKS.register("bank_printer", () -> new BankPrinterBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(2.0F, 4.0F).m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Block> BANK_VAULT = BLOCKS.register("bank_vault", () -> new BankVaultBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 12.0F).m_60918_(SoundType.f_56743_)));
    /**
     * The int passed to each BanknoteItem rises from 1 to 50000; euro_coin_1 gets 100 and euro_500
     * gets 50000, so the values count hundredths of the one-euro coin.
     */
    public static final RegistryObject<BanknoteItem> CENT_1 = ITEMS.register("cent_1", () -> new BanknoteItem(1, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> CENT_2 = ITEMS.register("cent_2", () -> new BanknoteItem(2, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> CENT_5 = ITEMS.register("cent_5", () -> new BanknoteItem(5, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> CENT_10 = ITEMS.register("cent_10", () -> new BanknoteItem(10, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> CENT_20 = ITEMS.register("cent_20", () -> new BanknoteItem(20, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> CENT_50 = ITEMS.register("cent_50", () -> new BanknoteItem(50, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_COIN_1 = ITEMS.register("euro_coin_1", () -> new BanknoteItem(100, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_COIN_2 = ITEMS.register("euro_coin_2", () -> new BanknoteItem(200, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_5 = ITEMS.register("euro_5", () -> new BanknoteItem(500, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_10 = ITEMS.register("euro_10", () -> new BanknoteItem(1000, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_20 = ITEMS.register("euro_20", () -> new BanknoteItem(2000, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_50 = ITEMS.register("euro_50", () -> new BanknoteItem(5000, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_100 = ITEMS.register("euro_100", () -> new BanknoteItem(10000, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_200 = ITEMS.register("euro_200", () -> new BanknoteItem(20000, BankMod.moneyProperties()));
    public static final RegistryObject<BanknoteItem> EURO_500 = ITEMS.register("euro_500", () -> new BanknoteItem(50000, BankMod.moneyProperties()));
    /**
     * A plain Item with the money stack size but no value argument, unlike the BanknoteItem
     * entries above.
     */
    public static final RegistryObject<Item> BANKNOTE = ITEMS.register("banknote", () -> new Item(BankMod.moneyProperties()));
    /**
     * Cards, case, wallet and tools stack to 1, while the NPC placer below stacks to 16.
     */
    public static final RegistryObject<Item> BANK_CARD = ITEMS.register("bank_card", () -> new BankCardItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BUSINESS_BANK_CARD = ITEMS.register("business_bank_card", () -> new BusinessBankCardItem(new Item.Properties().m_41487_(1)));
    /**
     * These suppliers call get() on the block objects, which works only because they run during
     * registration, not when the class loads.
     */
    public static final RegistryObject<Item> ATM_ITEM = ITEMS.register("atm", () -> new BlockItem(ATM.get(), new Item.Properties()));
    public static final RegistryObject<Item> ATM_2_0_ITEM = ITEMS.register("atm_2_0", () -> new BlockItem(ATM_2_0.get(), new Item.Properties()));
    public static final RegistryObject<Item> COIN_DEPOSIT_ATM_ITEM = ITEMS.register("coin_deposit_atm", () -> new BlockItem(COIN_DEPOSIT_ATM.get(), new Item.Properties()));
    public static final RegistryObject<Item> BANK_COMPUTER_ITEM = ITEMS.register("bank_computer", () -> new BlockItem(BANK_COMPUTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> BANK_PRINTER_ITEM = ITEMS.register("bank_printer", () -> new BlockItem(BANK_PRINTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> BANK_VAULT_ITEM = ITEMS.register("bank_vault", () -> new BlockItem(BANK_VAULT.get(), new Item.Properties()));
    public static final RegistryObject<Item> MONEY_CASE = ITEMS.register("money_case", () -> new MoneyCaseItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WALLET = ITEMS.register("wallet", () -> new WalletItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BANK_ASSIGNMENT_TOOL = ITEMS.register("bank_assignment_tool", () -> new BankAssignmentToolItem(new Item.Properties().m_41487_(1)));
    /**
     * Built from BankNpcEntity::new in MobCategory.MISC; its attributes are supplied separately by
     * registerEntityAttributes.
     */
    public static final RegistryObject<EntityType<BankNpcEntity>> BANK_NPC = ENTITIES.register("bank_npc", () -> EntityType.Builder.m_20704_(BankNpcEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_("bank_npc"));
    public static final RegistryObject<Item> BANK_NPC_PLACER = ITEMS.register("bank_npc_spawn_egg", () -> new BankNpcPlacerItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> BANK_NPC_REMOVER = ITEMS.register("bank_npc_remover", () -> new BankNpcRemoverItem(new Item.Properties().m_41487_(1)));
    /**
     * IForgeMenuType.create takes a factory of container id, inventory and packet buffer, so
     * AtmMenu and WalletMenu need a constructor of that shape for the client to rebuild the menu
     * from data sent when it opens.
     */
    public static final RegistryObject<MenuType<AtmMenu>> ATM_MENU = MENUS.register("atm", () -> IForgeMenuType.create(AtmMenu::new));
    public static final RegistryObject<MenuType<WalletMenu>> WALLET_MENU = MENUS.register("wallet", () -> IForgeMenuType.create(WalletMenu::new));
    /**
     * The tab's icon is the bank card's default stack, and the lambda adds the entries in the
     * order listed.
     */
    public static final RegistryObject<CreativeModeTab> BANK_TAB = CREATIVE_TABS.register("bankmod", () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.bankmod")).m_257737_(() -> BANK_CARD.get().m_7968_()).m_257501_((parameters, output) -> {
        output.m_246326_(ATM_ITEM.get());
        output.m_246326_(COIN_DEPOSIT_ATM_ITEM.get());
        output.m_246326_(BANK_COMPUTER_ITEM.get());
        output.m_246326_(BANK_PRINTER_ITEM.get());
        output.m_246326_(BANK_VAULT_ITEM.get());
        output.m_246326_(BANK_CARD.get());
        output.m_246326_(BUSINESS_BANK_CARD.get());
        output.m_246326_(CENT_1.get());
        output.m_246326_(CENT_2.get());
        output.m_246326_(CENT_5.get());
        output.m_246326_(CENT_10.get());
        output.m_246326_(CENT_20.get());
        output.m_246326_(CENT_50.get());
        output.m_246326_(EURO_COIN_1.get());
        output.m_246326_(EURO_COIN_2.get());
        output.m_246326_(EURO_5.get());
        output.m_246326_(EURO_10.get());
        output.m_246326_(EURO_20.get());
        output.m_246326_(EURO_50.get());
        output.m_246326_(EURO_100.get());
        output.m_246326_(EURO_200.get());
        output.m_246326_(EURO_500.get());
        output.m_246326_(MONEY_CASE.get());
        output.m_246326_(WALLET.get());
        output.m_246326_(BANK_ASSIGNMENT_TOOL.get());
        output.m_246326_(BANK_NPC_PLACER.get());
        output.m_246326_(BANK_NPC_REMOVER.get());
    }).m_257652_());

    /**
     * Attaching the registers to the mod bus is what makes their suppliers run; entries declared
     * above are not registered without these calls.
     */
    public BankMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        MENUS.register(modBus);
        CREATIVE_TABS.register(modBus);
        modBus.addListener(this::registerEntityAttributes);
        // Assigns the packet ids, which both client and server get from this same constructor.
        BankNetwork.register();
        // DistExecutor runs the lambda only on the client distribution, so BankClient is never
        // referenced on a dedicated server.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () -> modBus.addListener(BankClient::onClientSetup));
    }

    private static Item.Properties moneyProperties() {
        return new Item.Properties().m_41487_(MONEY_STACK_SIZE);
    }

    /**
     * Listener added in the constructor; it maps BANK_NPC to the attribute set built from
     * BankNpcEntity's static builder.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(BANK_NPC.get(), BankNpcEntity.m_35503_().m_22265_());
    }

    @Mod.EventBusSubscriber(modid="bankmod")
    public static class ForgeEvents {
        @SubscribeEvent
        public static void onChunkLoad(ChunkEvent.Load event) {
            // Client-side levels are ignored; only server levels hold the ATM records this handler
            // checks.
            if (!(event.getLevel() instanceof ServerLevel level)) {
                return;
            }
            ChunkPos chunk = event.getChunk().m_7697_();
            // The scan is queued as a task on the server's executor instead of running inside the
            // chunk load event itself.
            level.m_7654_().execute(() -> {
                for (AtmRecord atm : BankData.get(level.m_7654_()).atms()) {
                    // An ATM is handled only if its dimension string matches this level, its
                    // position falls in the loaded chunk and the level check on its position
                    // passes; e.g. an ATM at x=35, z=-1 lies in chunk (2, -1), since 35>>4 is 2
                    // and -1>>4 is -1.
                    if (!atm.dimension().equals(level.m_46472_().m_135782_().toString()) || !new ChunkPos(atm.pos()).equals(chunk) || !level.m_46805_(atm.pos())) continue;
                    // Called for each matching ATM, so every ATM in the chunk gets its upper half
                    // checked once per load.
                    Atm20Block.ensureUpperHalf(level, atm.pos());
                }
            });
        }

        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            // Adds the mod's commands to the dispatcher each time commands are registered.
            BankCommands.register(event.getDispatcher());
        }

        @SubscribeEvent
        public static void onServerStarted(ServerStartedEvent event) {
            // Gives BankApi the running server so its calls have a server to work against.
            BankApi.bindServer(event.getServer());
        }

        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent event) {
            // Clears the server that onServerStarted bound once it has stopped.
            BankApi.clearServer(event.getServer());
        }

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Tick events fire in a start and an end phase; returning on start makes the rest run
            // once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            // 24000 ticks make one in-game day
            long currentDay = event.getServer().m_129783_().m_46468_() / 24000L;
            // Called on every tick with the same day number until the day changes.
            BankData.get(event.getServer()).processStandingOrders(currentDay);
        }
    }
}
