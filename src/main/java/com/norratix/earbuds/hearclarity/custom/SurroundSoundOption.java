package com.norratix.earbuds.hearclarity.custom;

/**
 * The surround sound choice offered by CustomSurroundOptions; None until one is picked.
 */
public enum SurroundSoundOption {
    None,
    Cinema,
    Game
}
