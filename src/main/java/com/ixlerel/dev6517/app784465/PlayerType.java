package com.ixlerel.dev6517.app784465;

/**
 * How the audio screens play their tracks; PLAYER_TYPE 0 in the service's intents.
 */
enum PlayerType {
    STREAM
}
