/*
 * Stand-in for the 360 Torch ad SDK's ad space (the vendor SDK is not served). Plain: names the partner slot;
 * the stand-in loader answers "no ad" whatever the slot.
 */
package com.ak.torch.shell.base;

public class TorchAdSpace {

    public TorchAdSpace(String adSpaceId) {
    }
}
