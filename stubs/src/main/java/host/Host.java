// The host: does for the mod what Minecraft and Forge would. It loads the mod as Forge does, starts a
// server on a world folder and runs one player action a line, printing the chat lines players are sent.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Lang;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class Host {
    private static Object loadedMod;

    private final File world;
    private final Consumer<String> out;
    private MinecraftServer server;
    private ServerPlayer acting;

    public Host(File world, Consumer<String> out) {
        this.world = world;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -jar standin.jar WORLD_FOLDER MOD_JAR");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[1]).toURI().toURL()}, Host.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        loadMod(new File(args[1]), loader);
        Host host = new Host(new File(args[0]), System.out::println);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (host.isRunning() && (line = in.readLine()) != null) {
            host.run(line);
        }
        if (host.isRunning()) host.run("stop");
    }

    /**
     * Loads the mod as Forge does, once a process: finds the @Mod class in the jar or class folder,
     * constructs it, fills the registries on its mod bus, registers the entity attributes, runs the
     * client setup and subscribes its event subscribers on the Forge bus.
     */
    public static synchronized Object loadMod(File jarOrFolder, ClassLoader loader) {
        if (loadedMod != null) return loadedMod;
        Lang.reload();
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames(jarOrFolder)) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Cannot load " + name, e);
            }
        }
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class in " + jarOrFolder));
        IEventBus modBus = FMLJavaModLoadingContext.begin().getModEventBus();
        try {
            loadedMod = modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS.getRegistryKey()));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS.getRegistryKey()));
        modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES.getRegistryKey()));
        modBus.post(new RegisterEvent(ForgeRegistries.MENU_TYPES.getRegistryKey()));
        modBus.post(new RegisterEvent(Registries.f_279569_));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new FMLClientSetupEvent());
        EntityRenderers.createRenderers();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) MinecraftForge.EVENT_BUS.register(c);
        }
        return loadedMod;
    }

    private static List<String> classNames(File jarOrFolder) {
        List<String> names = new ArrayList<>();
        try {
            if (jarOrFolder.isDirectory()) {
                Path root = jarOrFolder.toPath();
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).filter(n -> n.endsWith(".class"))
                            .sorted().forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
                }
            } else {
                try (JarFile jar = new JarFile(jarOrFolder)) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        String n = e.nextElement().getName();
                        if (n.endsWith(".class") && !n.equals("module-info.class")) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    /** Starts the server on the world folder: commands registered, chunks loaded, ServerStartedEvent. */
    public void start() {
        server = new MinecraftServer(world);
        server.setChatListener((player, message) -> out.accept(player.m_36316_().getName() + ": " + message.getString()));
        server.start();
    }

    public boolean isRunning() { return server != null && server.isRunning(); }

    public MinecraftServer server() { return server; }

    public ServerPlayer acting() { return acting; }

    /** Runs one action line. */
    public void run(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        try {
            act(trimmed);
        } catch (RuntimeException e) {
            out.accept("! " + trimmed + ": " + e);
        }
        if (acting != null && server.isRunning()) {
            // Both the open container and the player's own inventory menu send their changes after
            // every action line, not only on a tick. In the game this happens once per player
            // tick, so here a change is seen even when no tick follows.
            acting.f_36096_.m_38946_();
            acting.f_36095_.m_38946_();
        }
    }

    private void act(String line) {
        if (line.startsWith("/")) {
            server.runCommand(player(), line);
            return;
        }
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join" -> {
                acting = server.join(w[1], w.length > 2 && w[2].equals("op") ? 4 : 0);
                Minecraft.setCurrent(acting);
            }
            case "as" -> {
                ServerPlayer player = server.getPlayerByName(w[1]);
                if (player == null) throw new IllegalArgumentException("no player " + w[1]);
                acting = player;
                Minecraft.setCurrent(acting);
            }
            case "give" -> give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
            // The slot number is set as given, with no range check. The game's server ignores a
            // held-slot change from the client unless it is 0 to 8.
            case "hold" -> player().m_150109_().f_35977_ = Integer.parseInt(w[1]);
            case "inv" -> {
                for (int slot = 0; slot < player().m_150109_().m_6643_(); slot++) {
                    ItemStack stack = player().m_150109_().m_8020_(slot);
                    if (!stack.m_41619_()) out.accept(slot + " " + stack);
                }
                ItemStack carried = player().f_36096_.m_142621_();
                if (!carried.m_41619_()) out.accept("carried " + carried);
            }
            case "tooltip" -> player().m_21205_().getTooltipLines(player().m_9236_(), TooltipFlag.NORMAL)
                    .forEach(c -> out.accept(c.getString()));
            case "place" -> place(pos(w, 1), w.length > 4 ? Direction.byName(w[4]) : Direction.NORTH);
            case "use" -> use(pos(w, 1), w.length > 4 ? Direction.byName(w[4]) : Direction.UP);
            case "sneak" -> player().setShiftKeyDown(w[1].equals("on"));
            case "useitem" -> useItem();
            case "break" -> breakBlock(pos(w, 1));
            case "entities" -> {
                for (Entity e : level().getEntities()) {
                    if (!e.isRemoved()) out.accept(e.getId() + " " + e.getType() + " " + e.m_5446_().getString()
                            + String.format(Locale.ROOT, " %.2f %.2f %.2f", e.m_20185_(), e.m_20186_(), e.m_20189_()));
                }
            }
            case "useentity" -> useEntity(Integer.parseInt(w[1]));
            case "screen" -> printScreen();
            case "click" -> click(line.substring(6));
            case "mouse" -> screen().m_6375_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0);
            case "scroll" -> screen().m_6050_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "type" -> {
                String text = w.length > 2 ? line.substring(line.indexOf(' ', 5) + 1) : "";
                if (!(widget(w[1]) instanceof EditBox box)) throw new IllegalArgumentException("widget " + w[1] + " is no edit box");
                box.m_94144_(text);
            }
            case "slot" -> {
                boolean key = w.length > 3 && w[2].equals("key");
                player().f_36096_.m_150399_(Integer.parseInt(w[1]), key ? Integer.parseInt(w[3]) : 0,
                        key ? ClickType.SWAP : w.length > 2 && w[2].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player());
                player().f_36096_.m_38946_();
            }
            case "close" -> {
                Minecraft client = Minecraft.m_91087_();
                if (client != null && client.f_91080_ != null) client.f_91080_.m_7379_();
                else player().closeContainer();
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "restart" -> restart();
            case "stop" -> {
                server.stop();
                Minecraft.forgetAll();
                acting = null;
            }
            default -> throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    private ServerPlayer player() {
        if (acting == null) throw new IllegalStateException("no player has joined");
        return acting;
    }

    private ServerLevel level() { return server.m_129783_(); }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** As the game's /give: full stacks into the inventory, what does not fit dropped. */
    private void give(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        while (count > 0) {
            ItemStack stack = new ItemStack(item, Math.min(count, item.getMaxStackSize()));
            count -= stack.m_41613_();
            if (!player().m_150109_().m_36054_(stack)) player().m_36176_(stack, false);
        }
    }

    private void place(BlockPos pos, Direction facing) {
        ItemStack held = player().m_21205_();
        if (!(held.m_41720_() instanceof BlockItem)) throw new IllegalArgumentException("the held item places no block");
        player().m_146922_(switch (facing) {
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case EAST -> 270.0F;
            default -> 180.0F;
        });
        InteractionResult result = held.useOn(new UseOnContext(level(), player(), InteractionHand.MAIN_HAND, held, new BlockHitResult(Vec3.m_82539_(pos), Direction.UP, pos)));
        if (!result.consumesAction()) out.accept("! place " + result);
    }

    /** The game's order: the block's use, unless sneaking with an item in hand; then the item's useOn. */
    private void use(BlockPos pos, Direction face) {
        ServerPlayer player = player();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82539_(pos), face, pos);
        BlockState state = level().m_8055_(pos);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            boolean skipBlock = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
            if (!skipBlock) {
                InteractionResult result = state.m_60734_().m_6227_(state, level(), pos, player, hand, hit);
                if (result.consumesAction() || result == InteractionResult.FAIL) return;
            }
            if (!stack.m_41619_() && stack.useOn(new UseOnContext(level(), player, hand, stack, hit)).consumesAction()) return;
        }
    }

    private void useItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player().m_21120_(hand);
            if (stack.m_41619_()) continue;
            InteractionResultHolder<ItemStack> result = stack.use(level(), player(), hand);
            if (result.getResult().consumesAction()) {
                if (result.getObject() != stack) setHand(hand, result.getObject());
                return;
            }
        }
    }

    private void setHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) player().m_150109_().m_6836_(player().m_150109_().f_35977_, stack);
        else player().m_150109_().f_35976_.set(0, stack);
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = level().m_8055_(pos);
        if (state.m_60795_()) throw new IllegalArgumentException("no block at " + pos);
        state.m_60734_().m_5707_(level(), pos, state, player());
        level().m_46953_(pos, !player().m_7500_() && player().m_36298_(state), player());
    }

    /** The game's order: the entity's own interaction, then the held item's on a living entity. */
    private void useEntity(int id) {
        Entity entity = level().getEntities().stream().filter(e -> e.getId() == id && !e.isRemoved()).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + id));
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player().m_21120_(hand);
            InteractionResult result = entity.interact(player(), hand);
            if (result.consumesAction()) return;
            if (!stack.m_41619_() && entity instanceof LivingEntity living && stack.interactLivingEntity(player(), living, hand).consumesAction()) return;
        }
    }

    private Screen screen() {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.f_91080_ == null) throw new IllegalStateException("no screen is open");
        return client.f_91080_;
    }

    private void printScreen() {
        Screen screen = screen();
        out.accept("screen " + screen.getClass().getSimpleName());
        List<AbstractWidget> widgets = screen.getWidgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            if (widget instanceof EditBox box) {
                out.accept("  [" + i + "] edit \"" + box.m_94155_() + "\" (" + box.getHint().getString() + ")");
            } else {
                out.accept("  [" + i + "] button \"" + widget.getMessage().getString() + "\"");
            }
        }
        for (String text : screen.renderText()) out.accept("  | " + text);
    }

    private AbstractWidget widget(String numberOrLabel) {
        List<AbstractWidget> widgets = screen().getWidgets();
        if (numberOrLabel.matches("\\d+")) {
            int index = Integer.parseInt(numberOrLabel);
            if (index < widgets.size()) return widgets.get(index);
        }
        for (AbstractWidget widget : widgets) {
            if (widget.getMessage().getString().strip().equals(numberOrLabel.strip())) return widget;
        }
        throw new IllegalArgumentException("no widget " + numberOrLabel);
    }

    private void click(String numberOrLabel) {
        if (!(widget(numberOrLabel) instanceof Button button)) throw new IllegalArgumentException("widget " + numberOrLabel + " is no button");
        button.m_5691_();
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            for (ServerPlayer player : server.getPlayers()) player.f_36096_.m_38946_();
            Minecraft client = Minecraft.m_91087_();
            if (client != null) client.tick();
        }
    }

    /** Saves and stops, starts again on the same folder; the players who were online join again. */
    private void restart() {
        Map<String, Integer> online = new LinkedHashMap<>();
        for (ServerPlayer player : server.getPlayers()) online.put(player.m_36316_().getName(), player.getPermissionLevel());
        String actingName = acting == null ? null : acting.m_36316_().getName();
        server.stop();
        Minecraft.forgetAll();
        acting = null;
        start();
        online.forEach((name, level) -> server.join(name, level));
        if (actingName != null) {
            acting = server.getPlayerByName(actingName);
            Minecraft.setCurrent(acting);
        }
    }
}
