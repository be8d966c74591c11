package ru.galrivio.prayertimes

// Base URLs of the backend API and of the download server.
const val API_BASE = "https://api.service.example"
/**
 * Compile-time constant inlined at each use, so changing it requires recompiling callers.
 */
const val DL_BASE = "https://dl.service.example"
