// Stand-in for Minecraft's InteractionResultHolder (the game is not available here): only what the mod calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(InteractionResult.m_19078_(clientSide), object);
    }

    public InteractionResult getResult() { return result; }
    public T getObject() { return object; }
}
