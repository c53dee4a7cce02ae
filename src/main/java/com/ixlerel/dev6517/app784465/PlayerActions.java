package com.ixlerel.dev6517.app784465;

/**
 * The actions that a player may or may not support in its present state.
 */
final class PlayerActions {

    private PlayerActions() {
    }

    enum Action {SEEK_TO}
}
