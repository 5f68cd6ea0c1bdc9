package jr

import kotlinx.coroutines.Job

/** The jobs a screen started for its pages; clear() cancels them all. */
class DisposableBag {
    private val jobs = mutableListOf<Job>()

    fun add(job: Job) {
        jobs.add(job)
    }

    fun clear() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }
}
