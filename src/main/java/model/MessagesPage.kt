package model

import entity.Message

/** A page of the support chat's messages, newest first. */
data class MessagesPage(val messages: List<Message>)
