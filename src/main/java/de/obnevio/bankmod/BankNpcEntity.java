/*
 * A villager subclass serves as a stationary bank adviser. Right-clicking it with the remover item
 * drops any card it still holds and discards it. While it is busy it refuses to help; otherwise it
 * creates the player's account if needed and opens the adviser screen. It also runs a card
 * printing service as a state machine: idle, walking to a printer stand, printing for a fixed
 * number of ticks, then walking home. tickCardService drives that machine on the server, and the
 * service fields are written to and read back from the entity tag so that a service in progress
 * survives a reload. While a service runs, two synced data values keep the NPC's facing the same
 * on clients.
 */
package de.obnevio.bankmod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class BankNpcEntity extends Villager {
    /**
     * Synced flag that tells m_8119_ to reapply DATA_FORCED_YAW on every call. It is true only
     * while faceYaw is called outside SERVICE_IDLE, and resetService clears it.
     */
    private static final EntityDataAccessor<Boolean> DATA_FORCE_ROTATION =
            SynchedEntityData.m_135353_(BankNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_FORCED_YAW =
            SynchedEntityData.m_135353_(BankNpcEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Printers are searched in a box that reaches 12 blocks out horizontally and 2 blocks
     * vertically from the NPC's block, giving 25 x 5 x 25 = 3125 positions.
     */
    private static final int PRINTER_RANGE = 12;
    /**
     * 20 * 20 = 400 service ticks of standing at the printer before the NPC turns back.
     */
    private static final int CARD_PRINT_TICKS = 20 * 20;
    /**
     * The service states must stay in the range 0 to 3, because m_7378_ resets any stored value
     * outside SERVICE_IDLE..SERVICE_RETURNING.
     */
    private static final int SERVICE_IDLE = 0;
    private static final int SERVICE_TO_PRINTER = 1;
    private static final int SERVICE_PRINTING = 2;
    private static final int SERVICE_RETURNING = 3;

    private int serviceState = SERVICE_IDLE;
    private int printTicksLeft;
    private UUID servicePlayerId;
    private String servicePlayerName = "";
    /**
     * The block position is used as the fallback look target and for the load checks. The three
     * doubles hold the exact starting point that the NPC paths back to and snaps onto when the
     * service ends.
     */
    private BlockPos serviceHomePos;
    private double serviceHomeX;
    private double serviceHomeY;
    private double serviceHomeZ;
    private BlockPos servicePrinterPos;
    private BlockPos servicePrinterStandPos;
    /**
     * Holds the single card taken from the player until it is handed back. While it is non-empty,
     * removing the NPC or an invalid finish drops it into the world instead.
     */
    private ItemStack serviceCard = ItemStack.f_41583_;

    private static final String[] NAMES = {
            "Jonas", "Jennifer", "Noah", "Emily", "Leon", "Mia", "Ben", "Lina",
            "Finn", "Sofia", "Elias", "Emma", "Paul", "Hannah", "Luis", "Lea"
    };

    /**
     * The same flags are set again in m_7378_ and by the placer item, so both a new NPC and one
     * loaded from disk start out the same way.
     */
    public BankNpcEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20242_(false);
        m_20331_(true);
        m_21530_();
        setRandomBankerName();
        m_20340_(true);
    }

    /**
     * Uses the villager attributes unchanged.
     */
    public static AttributeSupplier.Builder m_35503_() {
        return Villager.m_35503_();
    }

    @Override
    protected void m_8097_() {
        // Registers both synced values with their defaults: no forced rotation and a yaw of 0.
        super.m_8097_();
        f_19804_.m_135372_(DATA_FORCE_ROTATION, false);
        f_19804_.m_135372_(DATA_FORCED_YAW, 0.0F);
    }

    /**
     * Rechtsklick: Mit dem Entferner wird der Berater entfernt, sonst oeffnet sich die Bankuebersicht.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);

        // The remover branch comes first, so a busy NPC can still be removed, and its pending card
        // is dropped before it is discarded.
        if (held.m_150930_(BankMod.BANK_NPC_REMOVER.get())) {
            if (!m_9236_().f_46443_) {
                returnPendingCard();
                m_146870_();
                player.m_5661_(Component.m_237113_(m_5446_().getString() + " entfernt."), true);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        // Only one card service can run at a time, so any other click is refused until the state
        // is back at SERVICE_IDLE.
        if (serviceState != SERVICE_IDLE) {
            if (!m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_(m_5446_().getString() + " bearbeitet gerade eine Bankkarte."), false);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        if (!m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // Klick auf Berater erstellt Konto und oeffnet GUI
            BankAccount account = BankData.get(serverPlayer.f_8924_).getOrCreateAccount(
                    serverPlayer.m_20148_(),
                    serverPlayer.m_36316_().getName()
            );
            // The write order in this buffer must match the order the client reads it. The mode here
            // and the mode passed to the provider go together. The empty string and two zero longs
            // fill fields the adviser screen does not use.
            NetworkHooks.openScreen(serverPlayer, new BankMenuProvider(account, m_5446_().getString(), AtmMenu.MODE_ADVISOR),
                    buf -> {
                        buf.m_130070_(account.iban());
                        buf.m_130103_(account.balance());
                        buf.m_130103_(account.openLoan());
                        buf.m_130103_(account.totalLoanTaken());
                        buf.m_130103_(account.currentLoanRate());
                        buf.m_130130_(account.overdueLoanCount());
                        buf.m_130130_(AtmMenu.MODE_ADVISOR);
                        buf.m_130070_("");
                        buf.m_130103_(0L);
                        buf.m_130103_(0L);
                        buf.m_130070_(BankCardItem.hasCurrentCard(serverPlayer, account) ? "ADVISOR_CARD=1" : "ADVISOR_CARD=0");
                    });
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /**
     * Sets up a service: it needs a reachable printer first, then takes one blank card. It records
     * who asked and where the NPC stood, then starts in SERVICE_TO_PRINTER with the full 400
     * ticks. The m_21557_(false) call undoes the flag that the idle state keeps setting in
     * m_8107_.
     */
    private void requestBankCard(ServerPlayer player, ItemStack blanko) {
        PrinterTarget target = findNearestPrinter();
        if (target == null) {
            player.m_5661_(Component.m_237113_(m_5446_().getString() + " findet keinen Bankkartendrucker in der Naehe."), false);
            return;
        }

        ItemStack blankoCard = takeBlankBankCard(player);
        if (blankoCard.m_41619_()) {
            player.m_5661_(Component.m_237113_("Du brauchst eine leere Bankkarte im Inventar, damit " + m_5446_().getString() + " sie bedrucken kann."), false);
            return;
        }

        this.servicePlayerId = player.m_20148_();
        this.servicePlayerName = player.m_36316_().getName();
        this.serviceHomePos = m_20183_();
        this.serviceHomeX = m_20185_();
        this.serviceHomeY = m_20186_();
        this.serviceHomeZ = m_20189_();
        this.servicePrinterPos = target.printerPos();
        this.servicePrinterStandPos = target.standPos();
        this.serviceCard = blankoCard;
        this.serviceState = SERVICE_TO_PRINTER;
        this.printTicksLeft = CARD_PRINT_TICKS;
        m_6710_(null);
        m_7189_(null);
        m_21557_(false);
        moveToTarget(servicePrinterStandPos);
        lookAlongMovement(servicePrinterStandPos);
        player.m_5661_(Component.m_237113_(m_5446_().getString() + " nimmt deine leere Bankkarte und geht zum Drucker."), false);
    }

    /**
     * Takes one card from the first matching slot, searching from slot 0 upward. A slot that
     * becomes empty is set to the empty stack explicitly, and the whole inventory is resent to the
     * client afterwards.
     */
    private ItemStack takeBlankBankCard(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isBlankBankCard(stack)) {
                ItemStack one = stack.m_41620_(1);
                if (stack.m_41619_()) {
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                }
                player.m_150109_().m_6596_();
                syncInventory(player);
                return one;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * A card counts as blank when it has no tag at all or a tag without an "Iban" key.
     */
    private static boolean isBlankBankCard(ItemStack stack) {
        var tag = stack.m_41783_();
        return stack.m_150930_(BankMod.BANK_CARD.get()) && (tag == null || !tag.m_128441_("Iban"));
    }

    /**
     * Keeps the printer whose stand position scores lowest by m_123331_ against the NPC's block.
     * Printers with no usable stand are skipped, and null is returned when none qualifies.
     */
    private PrinterTarget findNearestPrinter() {
        BlockPos center = m_20183_();
        double bestDistance = Double.MAX_VALUE;
        PrinterTarget best = null;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-PRINTER_RANGE, -2, -PRINTER_RANGE), center.m_7918_(PRINTER_RANGE, 2, PRINTER_RANGE))) {
            if (!m_9236_().m_8055_(pos).m_60713_(BankMod.BANK_PRINTER.get())) {
                continue;
            }
            BlockPos stand = findPrinterStandPos(pos.m_7949_());
            if (stand == null) {
                continue;
            }
            double distance = stand.m_123331_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new PrinterTarget(pos.m_7949_(), stand);
            }
        }
        return best;
    }

    /**
     * Checks the four horizontal neighbours of the printer, each at the printer's level and 1 or 2
     * blocks lower, so 12 candidates in all. Each vertical block of difference from the NPC adds 4
     * to the score. For example, a candidate at distance value 2 that lies 2 blocks lower scores 2
     * + 8 = 10, and loses to a level candidate at 9.
     */
    private BlockPos findPrinterStandPos(BlockPos printerPos) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos side = printerPos.m_121945_(dir);
            for (int y : new int[] {0, -1, -2}) {
                BlockPos candidate = side.m_7918_(0, y, 0);
                if (!canStandAt(candidate)) {
                    continue;
                }
                double distance = candidate.m_123331_(m_20183_()) + Math.abs(candidate.m_123342_() - m_20183_().m_123342_()) * 4.0D;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate.m_7949_();
                }
            }
        }
        return best;
    }

    /**
     * A position is usable when it and the block above have empty collision shapes and the block
     * below passes m_60783_ for its upper face.
     */
    private boolean canStandAt(BlockPos pos) {
        return m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()
                && m_9236_().m_8055_(pos.m_7494_()).m_60812_(m_9236_(), pos.m_7494_()).m_83281_()
                && m_9236_().m_8055_(pos.m_7495_()).m_60783_(m_9236_(), pos.m_7495_(), Direction.UP);
    }

    @Override
    public boolean m_35306_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs on both sides from the synced values, so a client that has received them shows the
        // same fixed facing as the server.
        if (f_19804_.m_135370_(DATA_FORCE_ROTATION)) {
            applyYaw(f_19804_.m_135370_(DATA_FORCED_YAW));
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // When idle, horizontal velocity is zeroed (vertical velocity is kept) and the m_21557_
        // flag is reasserted, so the NPC stays in place.
        if (serviceState == SERVICE_IDLE) {
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
            m_21557_(true);
        } else {
            tickCardService();
        }
        m_20331_(true);
    }

    private void tickCardService() {
        // The service advances only where f_46443_ is false, the same side that opens the screen.
        if (m_9236_().f_46443_) {
            return;
        }
        // Bails out of any service that lacks its positions or its card, which also covers a state
        // loaded with incomplete data.
        if (servicePrinterPos == null || servicePrinterStandPos == null || serviceHomePos == null || serviceCard.m_41619_()) {
            resetService();
            return;
        }
        if (serviceState == SERVICE_TO_PRINTER) {
            moveToTarget(servicePrinterStandPos);
            lookAlongMovement(servicePrinterStandPos);
            // 0.9 is compared squared, so the NPC arrives within a distance of 0.81 squared from
            // the stand's centre.
            if (closeTo(servicePrinterStandPos, 0.9D)) {
                m_21573_().m_26573_();
                m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
                lookAtPosition(servicePrinterPos);
                serviceState = SERVICE_PRINTING;
                printTicksLeft = CARD_PRINT_TICKS;
            }
            return;
        }
        if (serviceState == SERVICE_PRINTING) {
            m_21573_().m_26573_();
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
            lookAtPosition(servicePrinterPos);
            // Counts down once per call. Starting from 400, the 400th call reaches 0 and switches
            // to SERVICE_RETURNING.
            printTicksLeft--;
            if (printTicksLeft <= 0) {
                serviceState = SERVICE_RETURNING;
                moveToHome();
            }
            return;
        }
        if (serviceState == SERVICE_RETURNING) {
            moveToHome();
            lookAlongMovement(serviceHomePos);
            if (closeToHome(0.9D)) {
                m_21573_().m_26573_();
                m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
                lookAtPosition(serviceHomePos);
                finishCardService();
            }
        }
    }

    private void moveToTarget(BlockPos target) {
        // The path is reissued every 20 ticks of f_19797_, or whenever m_26571_ reports true,
        // rather than on every call. It aims at the block centre (+0.5 on x and z) at speed 0.55.
        if (f_19797_ % 20 == 0 || m_21573_().m_26571_()) {
            m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, 0.55D);
        }
    }

    private void moveToHome() {
        if (f_19797_ % 20 == 0 || m_21573_().m_26571_()) {
            m_21573_().m_26519_(serviceHomeX, serviceHomeY, serviceHomeZ, 0.55D);
        }
    }

    /**
     * Compares squared distance with radius squared, so no square root is needed.
     */
    private boolean closeTo(BlockPos pos, double radius) {
        return m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D) <= radius * radius;
    }

    private boolean closeToHome(double radius) {
        return m_20275_(serviceHomeX, serviceHomeY, serviceHomeZ) <= radius * radius;
    }

    /**
     * Activates the card for the account stored by UUID, using "Spieler" as the name when the
     * stored name is blank. It then snaps the NPC onto its exact home coordinates. If the player
     * is found in this level, the card goes into their inventory, or is dropped for them if the
     * inventory is full. Otherwise the NPC drops it itself. Every path ends in resetService.
     */
    private void finishCardService() {
        if (m_9236_() instanceof ServerLevel serverLevel && servicePlayerId != null) {
            BankAccount account = BankData.get(serverLevel.m_7654_()).getOrCreateAccount(
                    servicePlayerId,
                    servicePlayerName.isBlank() ? "Spieler" : servicePlayerName
            );
            BankCardItem.activateCard(serviceCard, account);
            m_7678_(serviceHomeX, serviceHomeY, serviceHomeZ, m_146908_(), m_146909_());

            Player player = serverLevel.m_46003_(servicePlayerId);
            if (player instanceof ServerPlayer serverPlayer) {
                if (!serverPlayer.m_150109_().m_36054_(serviceCard.m_41777_())) {
                    serverPlayer.m_36176_(serviceCard.m_41777_(), false);
                }
                syncInventory(serverPlayer);
                serverPlayer.m_5661_(Component.m_237113_(m_5446_().getString() + " bringt dir deine fertige Bankkarte zurueck."), false);
            } else {
                m_19983_(serviceCard.m_41777_());
            }
            resetService();
        } else {
            returnPendingCard();
            resetService();
        }
    }

    /**
     * Drops a copy and then empties the field, so the same card cannot be dropped twice.
     */
    private void returnPendingCard() {
        if (!serviceCard.m_41619_()) {
            m_19983_(serviceCard.m_41777_());
            serviceCard = ItemStack.f_41583_;
        }
    }

    /**
     * Resends every player inventory slot, plus one packet with container -1 and slot -1 for the
     * stack from f_36096_.m_142621_.
     */
    private static void syncInventory(ServerPlayer player) {
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();
        // Container-ID -2 adressiert direkt das Spielerinventar
        for (int i = 0; i < player.m_150109_().m_6643_(); ++i) {
            player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(-2, player.f_36095_.m_182425_(), i, player.m_150109_().m_8020_(i).m_41777_()));
        }
        player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(-1, player.f_36096_.m_182425_(), -1, player.f_36096_.m_142621_().m_41777_()));
    }

    /**
     * Restores every service field to its idle value, stops navigation, clears the forced rotation
     * flag and sets m_21557_ back to true.
     */
    private void resetService() {
        serviceState = SERVICE_IDLE;
        printTicksLeft = 0;
        servicePlayerId = null;
        servicePlayerName = "";
        serviceHomePos = null;
        serviceHomeX = 0.0D;
        serviceHomeY = 0.0D;
        serviceHomeZ = 0.0D;
        servicePrinterPos = null;
        servicePrinterStandPos = null;
        serviceCard = ItemStack.f_41583_;
        m_21573_().m_26573_();
        f_19804_.m_135381_(DATA_FORCE_ROTATION, false);
        m_21557_(true);
    }

    private void lookAtPosition(BlockPos pos) {
        double dx = pos.m_123341_() + 0.5D - m_20185_();
        double dz = pos.m_123343_() + 0.5D - m_20189_();
        // Yaw is atan2(dz, dx) in degrees minus 90, with 57.2957763671875 converting radians to
        // degrees. For a target straight along +z (dx 0, dz 1), atan2 gives 90°, so the yaw is 0.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
        faceYaw(yaw);
        // The head targets a point 0.8 above the block's base at its centre.
        m_21563_().m_24946_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.8D, pos.m_123343_() + 0.5D);
    }

    private void lookAlongMovement(BlockPos fallbackTarget) {
        double dx = m_20184_().f_82479_;
        double dz = m_20184_().f_82481_;
        // Below a squared horizontal speed of 0.001 (about 0.032 per tick), the velocity direction
        // is treated as unreliable, so the direction to the fallback target is used instead.
        if (dx * dx + dz * dz < 0.001D) {
            dx = fallbackTarget.m_123341_() + 0.5D - m_20185_();
            dz = fallbackTarget.m_123343_() + 0.5D - m_20189_();
        }
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
        faceYaw(yaw);
        m_21563_().m_24946_(m_20185_() + dx, m_20188_(), m_20189_() + dz);
    }

    private void faceYaw(float yaw) {
        yaw = Mth.m_14177_(yaw);
        // The yaw is stored and applied in every state, but only a running service sets the flag
        // that makes m_8119_ keep it.
        f_19804_.m_135381_(DATA_FORCE_ROTATION, serviceState != SERVICE_IDLE);
        f_19804_.m_135381_(DATA_FORCED_YAW, yaw);
        applyYaw(yaw);
    }

    /**
     * Writes the same yaw into all six rotation setters and fields, so every rotation value
     * agrees.
     */
    private void applyYaw(float yaw) {
        m_146922_(yaw);
        f_19859_ = yaw;
        m_5616_(yaw);
        f_20886_ = yaw;
        m_5618_(yaw);
        f_20884_ = yaw;
    }

    @Override
    public int m_8085_() {
        return 180;
    }

    @Override
    public int m_8132_() {
        return 60;
    }

    @Override
    public boolean m_6785_(double dist) {
        return false;
    }

    /**
     * Empty body: this call does nothing for the NPC.
     */
    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    @Override
    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // "NoAI" is written as true only while idle. "Invulnerable" and "PersistenceRequired" are
        // always true. Optional keys are written only when their field is set.
        tag.m_128379_("NoAI", serviceState == SERVICE_IDLE);
        tag.m_128379_("Invulnerable", true);
        tag.m_128379_("PersistenceRequired", true);
        tag.m_128405_("CardServiceState", serviceState);
        tag.m_128405_("CardPrintTicksLeft", printTicksLeft);
        tag.m_128359_("CardServicePlayerName", servicePlayerName);
        if (servicePlayerId != null) {
            tag.m_128362_("CardServicePlayerId", servicePlayerId);
        }
        if (serviceHomePos != null) {
            tag.m_128356_("CardServiceHome", serviceHomePos.m_121878_());
            tag.m_128347_("CardServiceHomeX", serviceHomeX);
            tag.m_128347_("CardServiceHomeY", serviceHomeY);
            tag.m_128347_("CardServiceHomeZ", serviceHomeZ);
        }
        if (servicePrinterPos != null) {
            tag.m_128356_("CardServicePrinter", servicePrinterPos.m_121878_());
        }
        if (servicePrinterStandPos != null) {
            tag.m_128356_("CardServicePrinterStand", servicePrinterStandPos.m_121878_());
        }
        if (!serviceCard.m_41619_()) {
            tag.m_128365_("CardServiceCard", serviceCard.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An absent state key reads as 0, which is SERVICE_IDLE.
        serviceState = tag.m_128451_("CardServiceState");
        printTicksLeft = tag.m_128451_("CardPrintTicksLeft");
        servicePlayerName = tag.m_128461_("CardServicePlayerName");
        servicePlayerId = tag.m_128403_("CardServicePlayerId") ? tag.m_128342_("CardServicePlayerId") : null;
        serviceHomePos = tag.m_128441_("CardServiceHome") ? BlockPos.m_122022_(tag.m_128454_("CardServiceHome")) : null;
        // Without stored exact coordinates, the home falls back to the centre of the stored home
        // block, or to the current position when there is no home block either.
        serviceHomeX = tag.m_128441_("CardServiceHomeX") ? tag.m_128459_("CardServiceHomeX") : (serviceHomePos == null ? m_20185_() : serviceHomePos.m_123341_() + 0.5D);
        serviceHomeY = tag.m_128441_("CardServiceHomeY") ? tag.m_128459_("CardServiceHomeY") : (serviceHomePos == null ? m_20186_() : serviceHomePos.m_123342_());
        serviceHomeZ = tag.m_128441_("CardServiceHomeZ") ? tag.m_128459_("CardServiceHomeZ") : (serviceHomePos == null ? m_20189_() : serviceHomePos.m_123343_() + 0.5D);
        servicePrinterPos = tag.m_128441_("CardServicePrinter") ? BlockPos.m_122022_(tag.m_128454_("CardServicePrinter")) : null;
        servicePrinterStandPos = tag.m_128441_("CardServicePrinterStand") ? BlockPos.m_122022_(tag.m_128454_("CardServicePrinterStand")) : null;
        serviceCard = tag.m_128441_("CardServiceCard") ? ItemStack.m_41712_(tag.m_128469_("CardServiceCard")) : ItemStack.f_41583_;
        // An out-of-range state, a missing card or a missing stand cancels the service. A valid
        // service clears the m_21557_ flag so that it can continue.
        if (serviceState < SERVICE_IDLE || serviceState > SERVICE_RETURNING || serviceCard.m_41619_() || servicePrinterStandPos == null) {
            resetService();
        } else {
            m_21557_(false);
        }
        m_20331_(true);
        m_21530_();
        // A name restored by the superclass is kept; a new random one is chosen only when m_8077_
        // is false.
        if (!m_8077_()) {
            setRandomBankerName();
        }
    }

    public void setRandomBankerName() {
        // Picks one of the 16 names with a random index from 0 to 15.
        m_6593_(Component.m_237113_(NAMES[f_19796_.m_188503_(NAMES.length)]));
    }

    private record PrinterTarget(BlockPos printerPos, BlockPos standPos) {
    }
}
